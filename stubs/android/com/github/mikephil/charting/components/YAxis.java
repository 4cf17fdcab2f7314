/*
 * Stand-in for the chart library's YAxis: the app only switches the y axes off.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
