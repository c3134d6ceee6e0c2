package com.android.objects;

import java.util.ArrayList;

/**
 * The category lists of the app-data answer, stored as the pref "meta_data".
 */
public class MetaDataCategory {
    public ArrayList<ShayariCategoryData> shayari_categoryDatas;
    public ArrayList<IdeasCategoryData> ideas_categoryDatas;
    public ArrayList<DirectoryCategoryData> shayari_gallery_categoryDatas;
    public ArrayList<DirectoryCategoryData> border_categoryDatas;
    public ArrayList<DirectoryCategoryData> stickers_categoryDatas;
    public ArrayList<DirectoryCategoryData> tattoos_categoryDatas;
    public ArrayList<DirectoryCategoryData> texture_categoryDatas;
}
