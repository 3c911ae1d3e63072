/*
 * Figures set once through the constructor and read through one getter each. Every int holds
 * cents: 1250 is 12.50 yuan, and the int maximum 2147483647 is 21474836.47 yuan.
 * tenThousandsIncome alone is kept as text.
 */
package com.midario.zztong.hp.model;

/**
 * Fund account figures from the server, amounts in cents.
 */
public class UserActInfo {
	private int yesterdayIncome;
	private int newNet;
	private int availableReturn;
	private int todayPurchaseAmount;
	private int todaySuccessAmount;
	private int totalMoney;
	private int allIncome;
	private int weekIncome;
	private int monthIncome;
	private String tenThousandsIncome;

	/**
	 * The nine ints are assigned strictly by position, so swapping two arguments compiles but
	 * stores wrong figures.
	 */
	public UserActInfo(int yesterdayIncome, int newNet, int availableReturn, int todayPurchaseAmount,
			int todaySuccessAmount, int totalMoney, int allIncome, int weekIncome, int monthIncome,
			String tenThousandsIncome) {
		this.yesterdayIncome = yesterdayIncome;
		this.newNet = newNet;
		this.availableReturn = availableReturn;
		this.todayPurchaseAmount = todayPurchaseAmount;
		this.todaySuccessAmount = todaySuccessAmount;
		this.totalMoney = totalMoney;
		this.allIncome = allIncome;
		this.weekIncome = weekIncome;
		this.monthIncome = monthIncome;
		this.tenThousandsIncome = tenThousandsIncome;
	}

	public int getYesterdayIncome() {
		return yesterdayIncome;
	}

	public int getNewNet() {
		return newNet;
	}

	public int getAvailableReturn() {
		return availableReturn;
	}

	public int getTodayPurchaseAmount() {
		return todayPurchaseAmount;
	}

	public int getTodaySuccessAmount() {
		return todaySuccessAmount;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public int getAllIncome() {
		return allIncome;
	}

	public int getWeekIncome() {
		return weekIncome;
	}

	public int getMonthIncome() {
		return monthIncome;
	}

	public String getTenThousandsIncome() {
		return tenThousandsIncome;
	}
}
