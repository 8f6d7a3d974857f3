/*
 * Builds a shake animation that moves a view left and right along its X translation and ends back
 * at its starting place.
 */
package me.renrofen.finance.helper;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import me.renrofen.finance.R;

public class ShakeAnimator {



    /**
     * Returns an unstarted 500 ms animator, and the caller must call start(). Where d is
     * R.dimen.dp_8 in pixels, the offset is -d at 10% of the run, then alternates +d, -d, +d, -d,
     * +d every 16% up to 90%, and returns to 0 at 100%.
     */
    public static ObjectAnimator createShake(View view){
        int xDelta = view.getResources().getDimensionPixelOffset(R.dimen.dp_8); //modify whenever necessary
        Property property = View.TRANSLATION_X;

        Keyframe kf0 = Keyframe.ofFloat(0, 0);
        Keyframe kf1 = Keyframe.ofFloat(.1f, -xDelta);
        Keyframe kf2 = Keyframe.ofFloat(.26f, xDelta);
        Keyframe kf3 = Keyframe.ofFloat(.42f, -xDelta);
        Keyframe kf4 = Keyframe.ofFloat(.58f, xDelta);
        Keyframe kf5 = Keyframe.ofFloat(.74f, -xDelta);
        Keyframe kf6 = Keyframe.ofFloat(.9f, xDelta);
        Keyframe kf7 = Keyframe.ofFloat(1f, 0);

        PropertyValuesHolder shake = PropertyValuesHolder.ofKeyframe(property,
                kf0, kf1,kf2, kf3,kf4, kf5,kf6, kf7);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, shake);
        animator.setDuration(500);

        return animator;
    }
}
