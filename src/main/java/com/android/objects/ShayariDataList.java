package com.android.objects;

import java.util.ArrayList;

/**
 * A page of shayari; statuscode 0 means no more.
 */
public class ShayariDataList {
    public int statuscode;
    public ArrayList<ShayariData> shayariDatas;
}
