package com.eltevia.bluelink_c.network.model;

/**
 * Holds one option per seat. All fields are public ints and start at 0.
 */
public class SeatHeaterVentOption
{
    public int drvSeatHeatOption;// 운전석 열선 동작 옵션
    public int astSeatHeatOption;// 동승석 열선 동작 옵션
    public int rlSeatHeatOption;// 후석 좌 열선 동작 옵션
    public int rrSeatHeatOption;// 후석 우 열선 동작 옵션
}
