/*
 * Holder filled in one constructor call. Only the x labels, values and caption have getters; the
 * bounds, y labels and id are stored but not read here. The getters return the very arrays passed
 * in, so later changes to them show through.
 */
package com.midario.zztong.hp.model;

/**
 * One income chart: x-axis labels, the values and the chart's caption.
 */
public class ChartData {
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private String[] xDescs;
	private String[] yDescs;
	private float[] values;
	private String chartId;
	private String chartDesc;

	public ChartData(int minX, int maxX, int minY, int maxY, String[] xDescs, String[] yDescs, float[] values,
			String chartId, String chartDesc) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.xDescs = xDescs;
		this.yDescs = yDescs;
		this.values = values;
		this.chartId = chartId;
		this.chartDesc = chartDesc;
	}

	public String[] getXDescs() {
		return xDescs;
	}

	public float[] getValues() {
		return values;
	}

	public String getChartDesc() {
		return chartDesc;
	}
}
