/*
 * Lists projects by name with a tinted icon, highlighting the selected ones, with an optional add
 * row at the end. It overrides the base comparison so that items match by UUID string. The base
 * version would throw for these items, because they are not simple types. Binding checks each row
 * against the shared selection set with isSameValue to choose its colors. Clicks go through the
 * inherited onItemClick, which uses the same comparison to toggle or replace the selection and
 * then notifies the row.
 */
package me.renrofen.libwidget.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libwidget.R;

public class ProjectSelectAdapter extends BaseSelectAdapter<ProjectSelectAdapter.ProjectViewHolder> {
    /**
     * The add row is never tagged, so its clicks reach onItemClick with a null index and are
     * reported to the listener with a null item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Integer index = (Integer) v.getTag();
            onItemClick(id, index);
        }
    };

    public ProjectSelectAdapter(List<EtProject> objects) {
        super(objects);
    }

    /**
     * checking UUID value
     */
    @Override
    public int indexOf(List<Object> list, Object item) {
        // Returns -1 for a null or empty list, a null item, or an item without a UUID. Otherwise
        // it returns the first position whose element has the same UUID. Example: for the list [A
        // uuid "1", B uuid "2"] and an item with uuid "2", it returns 1.
        int index = -1;
        if (ListUtils.isNullOrEmpty(list) || item == null) {
            return index;
        }

        // Any exception in this block is rethrown as a new UnsupportedOperationException with a
        // fixed message. This includes a failed cast here and one raised by isSameValue for a
        // non-project element.
        try {
            EtProject project = (EtProject) item;
            if (project == null) {
                return index;
            }
            if (project.getUuid() == null) {
                return index;
            }

            for (int i = 0; i < list.size(); i++) {
                if (isSameValue(list.get(i), project)) {
                    return i;
                }
            }
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("cannot find item index");
        }
        return index;
    }

    /**
     * checking UUID value
     * @param item   new item
     * @param item1  item to be compared
     */
    @Override
    public boolean isSameValue(Object item, Object item1) {
        // Two projects match only when both UUIDs are non-null and equal, so a project without a
        // UUID never matches anything. Example: "a" against "a" is true, and "a" against null is
        // false.
        boolean isSame = false;
        if (item == null || item1 == null) {
            return isSame;
        }

        // If either argument is not an EtProject, the cast fails and is rethrown as
        // UnsupportedOperationException carrying the original exception text.
        try {
            EtProject project  = (EtProject) item;
            EtProject project1 = (EtProject) item1;
            if (project == null || project1 == null) {
                return isSame;
            }

            String uuid  = project.getUuid();
            String uuid1 = project1.getUuid();
            if (uuid != null && uuid1 != null) {
                isSame = uuid.equals(uuid1);
            }
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("cannot compare two objects:" + e.toString());
        }
        return isSame;
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder viewHolder, int index) {
        if (getItemViewType(index) == TYPE_ADD) {
            //handle add button
            viewHolder.rootView.setOnClickListener(clickListener);
            return ;
        }

        Context context = viewHolder.rootView.getContext();
        viewHolder.rootView.setTag(index);
        viewHolder.rootView.setOnClickListener(clickListener);
        boolean checked = false;
        Object item = items.get(index);
        // Membership is decided by isSameValue, so the set is scanned element by element instead
        // of relying on its own lookup.
        for (Object e : selection) {
            if (isSameValue(item, e)) {
                checked = true;
                break;
            }
        }
        int textColor = 0;
        int iconColor = 0;
        // Both colors are chosen on every bind so a recycled row cannot keep the highlight of its
        // previous item.
        if (checked) {
            textColor = ContextCompat.getColor(context, R.color.ib_txt_selected);
            iconColor = ContextCompat.getColor(context, R.color.ib_icon_selected);
        }
        else {
            textColor = ContextCompat.getColor(context, R.color.ib_txt_neutral);
            iconColor = ContextCompat.getColor(context, R.color.ib_icon_dark_l3);
        }

        EtProject project = null;
        try {
            project = (EtProject) items.get(index);
        }
        catch (Exception e) {
            throw new UnsupportedOperationException("object is not a project");
        }

        //common viewholder
        viewHolder.nameView.setTextColor(textColor);
        viewHolder.nameView.setText(project.getName());

        //parent viewholder
        //setup detailed icon color
        Drawable drawable = viewHolder.iconView.getDrawable();
        // A layout without an icon image is simply left untinted. Wrapping and mutating before
        // setTint keeps the tint on this row's drawable rather than on state shared with other
        // rows using the same resource.
        if (drawable != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            wrappedDrawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, iconColor);
            viewHolder.iconView.setImageDrawable(wrappedDrawable);
        }
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = null;
        // The add type gets the shared add layout, where the icon and name lookups may return
        // null. The add path of onBindViewHolder never touches them.
        if (type == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_project, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ib_pop_sheet_select_item_add, parent, false);
        }
        return new ProjectViewHolder(view);
    }

    /**
     * project viewholder
     */
    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView iconView;
        public final TextView nameView;

        public ProjectViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.iconView = (ImageView) view.findViewById(R.id.ib_icon);
            this.nameView = (TextView) rootView.findViewById(R.id.ib_tv_name);
        }
    }
}
