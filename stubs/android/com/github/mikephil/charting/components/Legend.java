/*
 * Stand-in for the chart library's Legend: the app only switches the legend off.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
