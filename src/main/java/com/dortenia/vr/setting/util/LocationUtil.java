/*
 * Precomputes the 3D positions of the setting items for one page, laid on an elliptical arc in
 * front of the viewer. ITEM_COORD_TABLE is filled once at class load, as one row of four columns.
 */
package com.dortenia.vr.setting.util;

import org.rajawali3d.math.vector.Vector3;

public class LocationUtil {
    public static final int PAGE_ITEM_COUNT = 4;  //每页显示的设置项个数
    public static final int PAGE_ROW_ITEM_COUNT = 1;  //每页显示的设置项行数
    public static final int PAGE_COL_ITEM_COUNT = PAGE_ITEM_COUNT / PAGE_ROW_ITEM_COUNT;    //每页显示的设置项列数
    public static final double ITEM_MAX_ANGLE = (Math.PI / 10f * 2f);    //设置项最大角度:首尾设置项中点连线对应圆心角的角度
    public static final float ITEM_COORD_Y_SPACE = 1.8f;  //设置项坐标系Y间隔
    public static final float ITEM_RADIUS_X = 9f;  //设置项圆柱的半径
    public static final float ITEM_RADIUS_Z = 8f;  //设置项圆柱的半径
    public static final Vector3[][] ITEM_COORD_TABLE = calItemCoordTable();  //设置项坐标系表:二维坐标表{row,col}

    public static Vector3[][] calItemCoordTable() {
        Vector3[][] coordTable = new Vector3[PAGE_ROW_ITEM_COUNT][PAGE_COL_ITEM_COUNT];
        double offsetAngel = -(ITEM_MAX_ANGLE * 0.5);   //偏移角度
        // With ITEM_MAX_ANGLE of π/5 (36°), the offset is -18° and the step is 12°, giving columns
        // at -18°, -6°, 6° and 18°. At least two columns are needed, or the step divides by zero.
        double stepAngel = ITEM_MAX_ANGLE / (PAGE_COL_ITEM_COUNT - 1);   //相邻设置项间隔角度
        double originRadius = 1.0f; // 原点半径
        float originX = 0;
        float originY = 0.0f;
        float originZ = (float) originRadius;
        for (int row = 0; row < PAGE_ROW_ITEM_COUNT; row++) {
            for (int col = 0; col < PAGE_COL_ITEM_COUNT; col++) {
                // For column 0, x = 9·sin(-18°) ≈ -2.78 and z = -8·cos(-18°) ≈ -7.61, which the
                // added origin shifts to about -6.61. For the single row, y = 1.8·0 - 0.8 = -0.8.
                coordTable[row][col] = new Vector3(ITEM_RADIUS_X * Math.sin(offsetAngel + stepAngel * col), ITEM_COORD_Y_SPACE * (PAGE_ROW_ITEM_COUNT - row - 1) - 0.8, -ITEM_RADIUS_Z * Math.cos(offsetAngel + stepAngel * col));
                coordTable[row][col].add(originX, originY, originZ);
            }
        }
        return coordTable;
    }
}
