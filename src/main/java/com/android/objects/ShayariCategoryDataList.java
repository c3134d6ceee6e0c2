package com.android.objects;

import java.util.ArrayList;

/**
 * The sub-category answer for a shayari parent.
 */
public class ShayariCategoryDataList {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDatas;
}
