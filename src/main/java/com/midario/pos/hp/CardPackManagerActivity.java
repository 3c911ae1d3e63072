/*
 * Queries the stored card list and deletes entries from it through a two-step card-reader
 * exchange. queryCard and deleteCard set serviceInfo and call encryptCsn. The reader's track2
 * output then arrives in onSwiperStatus, where it is built into a request and sent. handleResponse
 * parses the reply, and doMacCheck passes its MAC string to encryptByKey15, whose track2 output
 * must equal the cupMobile.mac field. handleCardResponse then posts the parsed list, removes the
 * card or reports an error, using status, serviceInfo, responseFields and cardIndex, which
 * resetStatus clears.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.NetworkSender;
import com.midario.framework.task.HexUtils;
import com.midario.framework.xml.FieldMapper;
import com.midario.framework.xml.MessageBuilder;
import com.midario.zztong.hp.adapter.CardListAdapter;
import com.midario.zztong.hp.adapter.OnDeleteListener;
import com.midario.zztong.hp.config.ZZTConstants;
import com.midario.zztong.hp.log.Logger;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * State flow: statusNone -> statusQuery/statusDelete (swipe, send) -> statusMac (MAC check) ->
 * back to query/delete to handle the result -> statusNone via resetStatus.
 */
public class CardPackManagerActivity extends ZZTong implements
		View.OnClickListener {

	// 列表
	private ListView listView;
	// 适配器
	CardListAdapter adapter;

	TextView explainView;

	// 状态控制
	private final int statusNone = -1;
	private final int statusQuery = 0;
	private final int statusDelete = 1;
	/**
	 * statusMac is entered only from doMacCheck, and only from the query or delete state.
	 */
	private final int statusMac = 2;

	// 删除卡，需要删除的卡序号
	int cardIndex;

	// 当前步骤(默认状态为无)
	byte status = statusNone;
	// 服务信息
	private String serviceInfo;
	// 保存响应报文段
	private Hashtable<String, String> responseFields;

	/**
	 * Only code 5 is handled here; super.onSwiperStatus runs afterwards for every code.
	 */
	@Override
	public void onSwiperStatus(int code, int type, String message,
			String track2, String pan) {

		if (5 == code) {
			// In the MAC step status holds statusMac, so the original operation is recovered from
			// the serviceInfo prefix. If neither prefix matches, cardServiceType stays -1, the
			// same value as statusNone.
			byte cardServiceType = -1;
			if (statusMac == status) {
				if (!TextUtils.isEmpty(serviceInfo)
						&& serviceInfo.startsWith(ZZTConstants.QUERY_CARD_SERVICE)) {

					cardServiceType = statusQuery;
				} else if (!TextUtils.isEmpty(serviceInfo)
						&& serviceInfo.startsWith(ZZTConstants.DELETE_CARD_SERVICE)) {

					cardServiceType = statusDelete;
				} else {
					Logger.error("CardPackManagerActivity",
							"mServiceInfo null? " + serviceInfo);
				}
			}
			if (type == 0 && !TextUtils.isEmpty(track2)) {
				// 二磁道信息
				if (statusMac == status) {
					status = cardServiceType;
					// The comparison ignores case. A wrong value or a missing field leads to the
					// null path, which shows the error dialog.
					if (track2.equalsIgnoreCase(getResponseField(
							"cupMobile.mac", responseFields))) {
						// 正常处理Response
						handleCardResponse(responseFields);
					} else {
						Logger.info("CardPackManagerActivity", "Mac 校验失败");
						handleCardResponse(null);
					}
					dismissProgressDialog();
				} else if (statusDelete == status || statusQuery == status) {
					// First step: the reply to this request comes back through handleResponse with
					// action ZZTConstants.current.
					String csn = getSwiperCsn();
					// 构建卡包上送报文
					String requestData = MessageBuilder.buildBillEnquiry(
							getShortNumber(), csn, serviceInfo, track2);
					// 发送报文
					NetworkSender.connectUrlAsync(this,
							ZZTConstants.current, requestData,
							true);
				}
			} else {
				// A failed or empty read in the MAC step restores the original operation and shows
				// the error dialog. In the first step it simply returns to statusNone.
				if (statusMac == status) {
					status = cardServiceType;
					// 刷卡失败
					handleCardResponse(null);
				} else {
					status = statusNone;
				}
				// 关闭等待框
				dismissProgressDialog();
			}
		}
		super.onSwiperStatus(code, type, message, track2, pan);
	}

	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> map,
			boolean showErrorDialog) {
		boolean parseSuccess = false;
		if (ZZTConstants.current.equals(action)) {
			// 处理卡包结果
			if (!super.handleResponse(action, map, true,
					new QueryResponseCallback(this))) {
				// Only a query or delete in flight may go on to the MAC step. Any other status, a
				// reply that cannot be parsed, or one that yields an empty MAC string goes to the
				// error dialog.
				if (statusQuery == status || statusDelete == status) {
					// 获取解析后的数据
					Hashtable<String, String> responseFields = FieldMapper
							.getInstance().parseFields(
									(byte[]) map.get("respData"));
					if (responseFields != null) {
						// 转成原始报文
						String original = FieldMapper.getInstance()
								.buildMacString(responseFields);
						if (!TextUtils.isEmpty(original)) {
							// 进行MAC校验
							doMacCheck(original, responseFields);
							parseSuccess = true;
						}
					}
					if (!parseSuccess) {
						// 解析失败
						handleCardResponse(null);
					}
				} else {
					// 界面状态异常
					handleCardResponse(null);
					Logger.error("CardPackManagerActivity", "current activity status invalid!");
				}
			}
		} else {
			super.handleResponse(action, map, showErrorDialog, null);
		}
		return true;
	}

	/**
	 * Stores the parsed fields before switching status, because onSwiperStatus reads them once the
	 * reader answers.
	 */
	private void doMacCheck(String original,
			Hashtable<String, String> responseFields) {
		if (statusDelete == status || statusQuery == status) {
			showMessageDialog(this, getResources().getString(
					StringResourceIds.pleasewait));
			status = statusMac;
			this.responseFields = responseFields;
			// 进行加密+进行磁道校验
			encryptByKey15(original);
		} else {
			Logger.info("CardPackManagerActivity", "cancel doMacCheck. status error!");
		}
	}

	/**
	 * Keys are lowercased with Locale.US, so "cupMobile.mac" looks up "cupmobile.mac" whatever the
	 * device locale. The map must be non-null.
	 */
	private String getResponseField(String fieldName,
			Hashtable<String, String> responseFields) {
		return responseFields.get(fieldName.toLowerCase(Locale.US));
	}

	/**
	 * A null map means parsing or MAC failure. That path only shows a dialog and leaves status as
	 * it is, while a non-null map always ends with resetStatus.
	 */
	private void handleCardResponse(Hashtable<String, String> responseFields) {
		if (responseFields != null) {
			// 00表示请求成功
			String respCode = getResponseField("cupMobile.transaction.responseCode",
					responseFields);
			if ("00".equals(respCode)) {
				// 成功
				if (statusDelete == status) {
					// The task is handed the index as a value, so resetStatus setting cardIndex to
					// -1 below does not change which card it removes.
					int delIndex = cardIndex;
					runOnUiThread(new DeleteSuccessTask(this, delIndex));
				} else {
					// 查询解析
					String serviceInfo = getResponseField(
							"cupMobile.transaction.serviceInfo", responseFields);
					List<String> data = HexUtils.parseServiceInfo(serviceInfo);
					runOnUiThread(new QueryResultTask(this, data));
				}
			} else {
				Logger.error("CardPackManagerActivity", "UP Response error!");
				if (statusDelete == status) {
					// Response code XU gets its own toast; every other failure code gets the
					// general delete error.
					if ("XU".equals(getResponseField(
							"cupMobile.transaction.responseCode", responseFields))) {
						ClientEngine.showToast(this, getResources().getString(
								StringResourceIds.notify_delete_card_overrun));
					} else {
						ClientEngine.showToast(this, getResources().getString(
								StringResourceIds.notify_delete_card_error));
					}
				} else {
					// 查询失败，关闭界面
					ClientEngine.showToast(this, getResources().getString(
							StringResourceIds.warning_ency_failed));

					// finishActivity also resets and stops the reader, and resetStatus below still
					// runs.
					finishActivity();
				}
			}
			// 关闭设备读取
			resetStatus();
		} else {
			// 解析失败
			String exception;
			if (statusDelete == status) {
				exception = getString(StringResourceIds.notify_delete_card_exeception);
			} else {
				exception = getString(StringResourceIds.notify_exeception);
			}
			showDialogWithListener(this,
					getString(StringResourceIds.tip), exception,
					false, new ErrorDialogCallback(this));
		}
	}

	/**
	 * Runs only from statusNone, so a restart during a query does not start a second one.
	 */
	private void queryCard() {
		// 查询当前的状态
		if (statusNone == status) {
			// 进入查询卡包模式
			// 显示等待框
			showMessageDialog(this, getResources().getString(
					StringResourceIds.pleasewait));
			// 设置当前状态
			status = statusQuery;
			serviceInfo = ZZTConstants.QUERY_CARD_SERVICE;
			encryptCsn();
		} else {
			Logger.info("CardPackManagerActivity", "cancel queryCard. status error!");
		}
	}

	/**
	 * index is the adapter position passed to getCardNumber. The number is padded with spaces and
	 * cut to exactly 20 characters, so a 16-digit number gains 4 spaces and anything longer than
	 * 20 is truncated. The index is kept for the success path.
	 */
	void deleteCard(int index) {
		if (statusNone == status) {
			showMessageDialog(this, getResources().getString(
					StringResourceIds.pleasewait));
			// 设置当前状态
			status = statusDelete;
			// 补齐20位卡号（不足需要补上空格）
			String left = adapter.getCardNumber(index) + "                    ";
			left = left.substring(0, 20);
			serviceInfo = ZZTConstants.DELETE_CARD_SERVICE + left;
			cardIndex = index;
			encryptCsn();
		} else {
			Logger.info("CardPackManagerActivity", "cancel deleteCard. status error!");
		}
	}

	/**
	 * Also resets the reader; after this, queryCard and deleteCard are accepted again.
	 */
	final void resetStatus() {
		// close swiper.
		resetSwiper();
		// 重置状态为无
		responseFields = null;
		serviceInfo = null;
		cardIndex = -1;
		status = statusNone;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds2.goBackButton) {
			// 返回按钮
			finishActivity();
		} else if (id == ViewIds2.btnRightFunc) {
			// 编辑按钮
			boolean isEditMode = adapter.isEditMode();
			Logger.info("CardPackManager", "current show? " + isEditMode);
			Button button = (Button) v;
			// The button shows the action it will take next: edit when leaving edit mode, done
			// when entering it.
			if (isEditMode) {
				// 编辑删除状态
				button.setBackgroundResource(DrawableIds.edit);
			} else {
				// 完成状态
				button.setBackgroundResource(DrawableIds.done);
			}
			adapter.setEditMode(!isEditMode);
		} else if (id == ViewIds2.btnTips) {
			// 提示
			showErrorDialog(
					this,
					getResources().getString(StringResourceIds.tip_title),
					String.format(getResources().getString(StringResourceIds.tips_card_manager), 10, 5));
		}
	}

	/**
	 * Resets and stops the reader before the base class finishes the screen.
	 */
	@Override
	public void finishActivity() {

		resetSwiper();
		stopSwiper();
		super.finishActivity();
	}

	private OnDeleteListener listener = new DeleteCardListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.cardpack);
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(ViewIds2.lvAccount);
		adapter = new CardListAdapter(this, LayoutIds.delete_layout);
		adapter.setDeleteListener(listener);
		explainView = (TextView) findViewById(ViewIds2.siExplain);
		findViewById(ViewIds2.goBackButton).setOnClickListener(this);
		findViewById(ViewIds2.btnRightFunc).setOnClickListener(this);
		findViewById(ViewIds2.btnTips).setOnClickListener(this);
	}

	/**
	 * Queries on every start, including a return from another screen, and only then attaches the
	 * adapter.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 查询卡包
		queryCard();
		listView.setAdapter(adapter);
	}

}
