package me.renrofen.finance.helper;

import android.content.Context;

/**
 * Maps a value to its label: finds the value's position in an int array resource
 * and returns the string at the same position of a string array resource, or "" if none.
 */
public class ResourceMapper {

    /**
     * Linear search takes the first matching value; returns "" when the value is absent or the
     * label array is shorter.
     */
    public static String lookupStringByValue(Context c, int valuesIntArrayId, int labelStringArrayId, int searchValue){
        int[] values = c.getResources().getIntArray(valuesIntArrayId);
        String[] labels = c.getResources().getStringArray(labelStringArrayId);
        int i = 0;
        for(; i < values.length; i++){
            if(values[i] == searchValue) break;
        }
        if(i < values.length && i < labels.length) return labels[i];
        return "";
    }
}
