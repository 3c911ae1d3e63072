/*
 * Builds the fixed set of sixteen home entries, each with a key, title, one-element icon array and
 * target class. The keys, titles and targets arrays are parallel, so index i in each describes the
 * same entry. createEntries pairs them with drawable ids and stores each entry in a HashMap under
 * its key. The map and its entries are freshly allocated on every call, so callers can change an
 * entry's position or flags without touching another map.
 */
package com.midario.zztong.hp.model;

import com.midario.pos.hp.BaseInfo;
import com.midario.pos.hp.CashCardManager;
import com.midario.pos.hp.ConnectSwiperActivity;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.FinancingAreaActivity;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.NoticeActivity;
import com.midario.pos.hp.QualificationInformation;
import com.midario.pos.hp.QueryBills;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.SuperTransferAccounts;
import com.midario.pos.hp.T0QualificationActivity;
import com.midario.pos.hp.TransferCashLimitManagement;
import com.midario.pos.hp.WithdrawActivity;

import java.util.HashMap;

public class HomeEntry {
	public String key;
	public String title;
	/**
	 * Neither constructor sets this, so every entry from createEntries starts at 0.
	 */
	public int position = 0;
	public int[] iconIds;
	/**
	 * hidden and visible are independent flags; the four-argument constructor leaves them at false
	 * and true.
	 */
	public boolean hidden = false;
	public boolean visible = true;
	public Class<?> target;

	public HomeEntry() {
	}
	public HomeEntry(String key, String title, int[] iconIds, Class<?> target) {
		super();

		this.key = key;
		this.title = title;
		this.iconIds = iconIds;
		this.target = target;
	}
	public HomeEntry(String key, String title, int[] iconIds, Class<?> target,
			boolean hidden, boolean visible) {
		super();

		this.key = key;
		this.title = title;
		this.iconIds = iconIds;
		this.target = target;
		this.hidden = hidden;
		this.visible = visible;
	}

	/**
	 * Order matters: adding, removing or moving a key means making the same change at the same
	 * index in titles and targets, and in createEntries.
	 */
	public final static String keys[] = { "collectmoney", "fasttransfer",
			"repaymentcreditcard",// 信用卡还款
			"usernotice", "prepaidrecharge", "gameRecharge",// 话费充值,游戏充值
			"basicinfo", "qualificationinfo", "collectcardmanagement",
			"collectlimit", "collectflow", "collectwithdraw", "swipeselect",
			"smallfinancing",// 微理财
			"QBRecharge",// Q币充值
			"T0Qualification" };

	public final static String titles[] = { "收款", "快速转帐", "信用卡还款",
			"用户通知", "话费充值", "游戏充值", "基本信息", "资质信息", "收款卡管理", "收款限额",
			"收款流水", "收款提现", "刷卡器连接", "微理财", "Q币充值", "提现资质" };

	public final static Class<?> targets[] = { MainActivity.class,
			SuperTransferAccounts.class,
			SuperTransferAccounts.class,// 信用卡还款
			NoticeActivity.class , ShowHtml.class ,
			ShowHtml.class ,// 话费充值,游戏充值
			BaseInfo.class, QualificationInformation.class,
			CashCardManager.class, TransferCashLimitManagement.class,
			QueryBills.class, WithdrawActivity.class,
			ConnectSwiperActivity.class,
			FinancingAreaActivity.class,// 微理财
			ShowHtml.class, // Q币充值
			T0QualificationActivity.class};

	/**
	 * Each put reads keys[i], titles[i] and targets[i] for one index from 0 to 15, so the arrays
	 * must hold at least sixteen elements. The keys are distinct, so no entry replaces another in
	 * the map.
	 */
	public static HashMap<String, HomeEntry> createEntries() {
		HashMap<String, HomeEntry> entries = new HashMap<String, HomeEntry>();
		int[] icon;

		icon = new int[] { DrawableIds.home_receivables };
		// Only this entry passes visible as false; all the others take the defaults of hidden
		// false and visible true.
		entries.put(keys[0], new HomeEntry(keys[0], titles[0], icon,
				targets[0],false,false));

		icon = new int[] { DrawableIds.home_transfers };
		entries.put(keys[1], new HomeEntry(keys[1], titles[1], icon,
				targets[1]));
		icon = new int[] { DrawableIds.home_card };
		entries.put(keys[2], new HomeEntry(keys[2], titles[2], icon,
				targets[2]));

		icon = new int[] { DrawableIds.my_notices };
		entries.put(keys[3], new HomeEntry(keys[3], titles[3], icon,targets[3]));

		icon = new int[] { DrawableIds.home_chongzhi };// 话费充值
		// Indices 4, 5 and 14 all target ShowHtml, so only their keys and titles tell them apart.
		entries.put(keys[4], new HomeEntry(keys[4], titles[4], icon,targets[4]));
		icon = new int[] { DrawableIds.home_game };// 游戏充值
		entries.put(keys[5], new HomeEntry(keys[5], titles[5], icon,targets[5]));

		icon = new int[] { DrawableIds.icon_my_info };
		entries.put(keys[6], new HomeEntry(keys[6], titles[6], icon, targets[6]));

		icon = new int[] { DrawableIds.icon_my_qual };
		entries.put(keys[7], new HomeEntry(keys[7], titles[7], icon, targets[7]));

		icon = new int[] { DrawableIds.icon_my_cards };
		entries.put(keys[8], new HomeEntry(keys[8], titles[8], icon, targets[8]));

		icon = new int[] { DrawableIds.icon_my_quota };
		entries.put(keys[9], new HomeEntry(keys[9], titles[9], icon, targets[9]));

		icon = new int[] { DrawableIds.icon_my_turnover };
		entries.put(keys[10], new HomeEntry(keys[10], titles[10], icon, targets[10]));

		icon = new int[] { DrawableIds.icon_my_cash };
		entries.put(keys[11], new HomeEntry(keys[11], titles[11], icon, targets[11]));

		icon = new int[] { DrawableIds.icon_my_device };
		entries.put(keys[12], new HomeEntry(keys[12], titles[12], icon, targets[12]));

		// 微理财
		icon = new int[] { DrawableIds.weilicai };
		entries.put(keys[13], new HomeEntry(keys[13], titles[13], icon, targets[13]));
		// Q币充值
		icon = new int[] { DrawableIds.icon_qb_chager };
		entries.put(keys[14], new HomeEntry(keys[14], titles[14], icon, targets[14]));

		// 提现资质
		icon = new int[] { DrawableIds.icon_my_qual };
		// Reuses the icon of keys[7], so two entries show the same drawable.
		entries.put(keys[15], new HomeEntry(keys[15], titles[15], icon,
						targets[15]));

		return entries;
	}
}
