/*
 * Posts a card payment as a form to the SDK host's gateway path and turns the reply lines into a
 * ResponseBean. The caller supplies every order field, including the hmac. This class adds the
 * command and merchant id, and the call blocks on the network.
 */
package com.norvetor.veldezo.http.bean;

import com.norvetor.veldezo.http.HttpPoster;
import com.norvetor.veldezo.utils.SdkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 易宝充值卡支付：向网关提交卡支付指令，返回网关应答（每行 key=value）
 */
public final class PayConfig {
	// 业务类型
	public static String cmd = "ChargeCardDirect";
	// 商户编号
	public static String merchantId = "YEEPAY_MERCHANT_ID";

	/**
	 * 提交订单，在工作线程中调用；网络失败时抛出RuntimeException
	 */
	public static ResponseBean createOrder(String p2_Order, String p3_Amt,
			String p4_verifyAmt, String p5_Pid, String p6_Pcat,
			String p7_Pdesc, String p8_Url, String pa_MP, String pa7_cardAmt,
			String pa8_cardNo, String pa9_cardPwd, String pd_FrpId,
			String pr_NeedResponse, String pz_userId, String pz1_userRegTime,
			String hmac) {
		// LinkedHashMap keeps the fields in insertion order, from p0_Cmd first to hmac last.
		Map params = new LinkedHashMap();
		params.put("p0_Cmd", cmd);
		params.put("p1_MerId", merchantId);
		params.put("p2_Order", p2_Order);
		params.put("p3_Amt", p3_Amt);
		params.put("p4_verifyAmt", p4_verifyAmt);
		params.put("p5_Pid", p5_Pid);
		params.put("p6_Pcat", p6_Pcat);
		params.put("p7_Pdesc", p7_Pdesc);
		params.put("p8_Url", p8_Url);
		params.put("pa_MP", pa_MP);
		params.put("pa7_cardAmt", pa7_cardAmt);
		params.put("pa8_cardNo", pa8_cardNo);
		params.put("pa9_cardPwd", pa9_cardPwd);
		params.put("pd_FrpId", pd_FrpId);
		params.put("pr_NeedResponse", pr_NeedResponse);
		params.put("pz_userId", pz_userId);
		params.put("pz1_userRegTime", pz1_userRegTime);
		params.put("hmac", hmac);
		String host = SdkConfig.configLoaded ? SdkConfig.testHost
				: SdkConfig.sdkHost;
		List lines;
		try {
			lines = HttpPoster.postForm(host + "/action/gateway/card", params);
		} catch (IOException e) {
			// A network failure surfaces as an unchecked RuntimeException wrapping the
			// IOException.
			throw new RuntimeException(e);
		}
		Map reply = new HashMap();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int eq = line.indexOf('=');
			// eq > 0 skips lines without '=' and lines that start with one. For " r1_Code = 1 ",
			// the key r1_Code maps to 1 after trimming. A repeated key keeps its last value.
			if (eq > 0) {
				reply.put(line.substring(0, eq).trim(), line.substring(eq + 1)
						.trim());
			}
		}
		ResponseBean bean = new ResponseBean();
		// r0_Cmd fills code, r1_Code message, r6_Order data, rq_ReturnMsg url and hmac sign; an
		// absent key gives null.
		bean.setCode((String) reply.get("r0_Cmd"));
		bean.setMessage((String) reply.get("r1_Code"));
		bean.setData((String) reply.get("r6_Order"));
		bean.setUrl((String) reply.get("rq_ReturnMsg"));
		bean.setSign((String) reply.get("hmac"));
		return bean;
	}
}
