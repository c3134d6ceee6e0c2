package com.android.objects;

import java.util.ArrayList;

/**
 * The sub-category answer for an ideas parent.
 */
public class IdeasCategoryDataList {
    public int statuscode;
    public ArrayList<IdeasCategoryData> ideasCategoryDatas;
}
