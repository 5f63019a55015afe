/*
 * Wraps the account, withdrawal, bank-card, verification-code and points endpoints. Each method
 * builds an endpoint URL, either from HOME_PATH plus a versioned path or from getBasePath() plus
 * an unversioned path. It fills a string parameter map, or passes null or an empty map when there
 * are no arguments, and calls request with an anonymous AsyncCallback adapter. On success the
 * adapter parses the payload with the fromJson helpers into an entity, into a list through a Gson
 * TypeToken, or passes it on raw. On failure it forwards the code and message. Paging keys differ
 * per method (psize, pageSize, page_size) and are kept as written.
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AccountLog;
import com.lordemex.ui.bean.entity.AccountMoney;
import com.lordemex.ui.bean.entity.BankCard;
import com.lordemex.ui.bean.entity.IncomeDetail;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceApi extends BaseApi {

	/**
	 * 通币、通票余额
	 * 
	 * @param callback
	 */
	public static void moneyDetail(final AsyncCallback callback) {
		String url = HOME_PATH + "v6/account/account-info";
		// Passes null instead of a parameter map because this request carries no arguments. The
		// payload is parsed into an AccountMoney balance object.
		request(url, null, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					AccountMoney accountMoney = AccountMoney.fromJson(obj.toString(), AccountMoney.class);
					callback.onSuccess(accountMoney);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}
	
	/**
	 * 通币、通票详情
	 * 
	 * @param callback
	 */
	public static void walletList(int page, final AsyncCallback callback) {
		// Pages income entries 20 at a time under the key psize.
		String url = HOME_PATH + "v4/account/income-list";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("psize", "20");
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// The payload is cast straight to String rather than converted with toString,
					// so a payload of any other type would raise ClassCastException here.
					AccountLog accountLog = AccountLog.fromJson((String)obj, AccountLog.class);
					callback.onSuccess(accountLog);
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}
	
	/**
	 * 通币、通票详情 收入趋势
	 * 
	 * 
	 * @param year 年
	 * @param month 月
	 * @param callback
	 */
	public static void walletDetailList(String year, String month, int page, final AsyncCallback callback) {
		// Year and month are sent exactly as the caller formatted them, alongside the page and a
		// page size of 20 under psize.
		String url = HOME_PATH + "v4/account/income-detail";
		Map<String, String> params = new HashMap<String, String>();
		
        params.put("page", String.valueOf(page));
        params.put("psize", "20");
		params.put("year", year);
        params.put("month", month);
		
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// The Class argument decides the result type, so this yields an AccountMoney,
					// the same type moneyDetail returns, even though fromJson is reached through
					// AccountLog.
					AccountMoney accountMoney = AccountLog.fromJson((String)obj, AccountMoney.class);
					callback.onSuccess(accountMoney);
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}
	
	public static void moneyLog(int page, final AsyncCallback callback) {
		// Uses getBasePath() rather than HOME_PATH. The anonymous TypeToken subclass keeps the
		// List<AccountLog> element type available at runtime, so Gson builds AccountLog items
		// instead of generic maps.
		String url = getBasePath() + "/account/log";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("psize", "20");
		BaseApi.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					List<AccountLog> accountLogs = AccountLog.fromJson(obj.toString(), 
							new TypeToken<List<AccountLog>>() {
					});
					callback.onSuccess(accountLogs);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}
	
	/**
	 * Paged account log filtered by an integer type sent as its decimal string. The page size is
	 * 20 under pageSize, unlike the psize key used by walletList and moneyLog.
	 */
	public static void incomeDetailList(int page, int type, final AsyncCallback callback) {
		String url = HOME_PATH + "v6/account/log";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("type", String.valueOf(type));
		params.put("pageSize", "20");
		BaseApi.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					List<IncomeDetail> incomeDetails = AccountLog.fromJson(obj.toString(),
							new TypeToken<List<IncomeDetail>>() {
							});
					callback.onSuccess(incomeDetails);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}

	/**
	 * 获取收入分类
	 * @param callback
	 */
	public static void incomeScreen(final AsyncCallback callback) {
		// Fetches income categories with no parameters, and the result reuses the IncomeDetail
		// list type.
		String url = HOME_PATH + "v4/account/income-classify";
		request(url, null, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					List<IncomeDetail> incomeDetails = AccountLog.fromJson(obj.toString(),
							new TypeToken<List<IncomeDetail>>() {
							});
					callback.onSuccess(incomeDetails);
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});



	}

	/**
	 * Every argument goes into the map as given, including nulls, whereas accountCashV4 leaves out
	 * null optional fields.
	 */
	public static void accountCash(String money, int type, String openId, String unionId, String name, String imgUrl, final AsyncCallback callback) {
		String url = getBasePath() + "/account/cash";
		Map<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		params.put("type", String.valueOf(type));
		params.put("open_id", openId);
		params.put("union_id", unionId);
		params.put("screen_name", name);
		params.put("profile_image_url", imgUrl);
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}

	/**
	 * tax and money are strings passed through as given, and type is sent as its decimal string.
	 */
	public static void accountCashV4(String tax, String money, int type, String openId, String code, String card_id, String withdraw_password, final AsyncCallback callback) {
		String url = HOME_PATH + "v6/account/cash";
		Map<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		params.put("tax", tax);
		params.put("type", String.valueOf(type));
		// Optional fields are added only when non-null. A withdrawal with a null card_id therefore
		// sends no card_id key at all, rather than an empty one.
		if (openId != null ) {
			params.put("open_id", openId);
		}
		if (code != null) {
			params.put("code", code);
		}
		if (card_id != null) {
			params.put("card_id", card_id);
		}
		if (withdraw_password != null) {
			params.put("withdraw_password", withdraw_password);
		}
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}

	/**
	 * Queries the service charge for withdrawing the given amount to the given card.
	 */
	public static void bankCardPoundage(String money, String card_id, final AsyncCallback callback) {
		String url = HOME_PATH + "v6/account/service-charge";
		Map<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		params.put("card_id", card_id);
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback!=null){
					// An empty JSON array string means no charge data. If the payload equals "[]",
					// the caller gets onSuccess(null); otherwise the payload is parsed into a
					// BankCard.
					if (obj.equals("[]")){
						callback.onSuccess(null);
					} else {
						BankCard bankCard = BankCard.fromJson(obj.toString(),BankCard.class);
						callback.onSuccess(bankCard);
					}

				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback!=null){
					callback.onFail(ret,msg);
				}
			}
		});
	}

	/**
	 * 获取银行卡
	 * @param callback
	 */
	public static void bankCard( final AsyncCallback callback) {
		String url = getBasePath() + "/user/card-list";
		Map<String, String> params = new HashMap<String, String>();
		// An empty map rather than null is passed when there are no arguments. The payload is
		// parsed into a list of BankCard.
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					List<BankCard> bankCards = BankCard.fromJson(obj.toString(),new TypeToken<List<BankCard>>(){});
					callback.onSuccess(bankCards);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}

    /**
     * 解绑银行卡
     * @param card_id 卡id
     * @param trans_password 交易密码
     * @param callback
     */
    public static void unBindCard(final String card_id,final String trans_password, final AsyncCallback callback) {
        // Sends the card id and transaction password as given, and the success payload is passed
        // through unparsed.
        String url = HOME_PATH + "v4/user/un-bind-card";
        Map<String, String> params = new HashMap<String, String>();
        params.put("card_id",card_id);
        params.put("trans_password",trans_password);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }
	
	/**
	 * 结算详情
	 * @param page 
	 * @param callback
	 */
	public static void settlementList(int page, final AsyncCallback callback) {
		// Settlement entries are fetched 20 per page under page_size.
		String url = getBasePath() + "/account/settlement-list";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("page_size", "20");
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// The list holds AccountLog items even though fromJson is called through
					// BankCard, because the TypeToken decides the element type.
					List<AccountLog> aLog = BankCard.fromJson(obj.toString(),new TypeToken<List<AccountLog>>(){});
					callback.onSuccess(aLog);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}

    public static void bindCard(BankCard card, String code, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/user/bind-card";
        Map<String, String> params = new HashMap<String, String>();
        // card must be non-null because its fields are read directly. The verification code is
        // sent alongside the card details.
        params.put("userName", card.userName);
        params.put("idNo", card.idNo);
        params.put("cardNo", card.cardNo);
        params.put("bankId", card.bankId);
        params.put("phone", card.phone);
		params.put("code", code);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

	/**
	 * 绑定银行
	 * @param callback
	 */
	public static void bankCardLisr(final AsyncCallback callback) {
		String url = HOME_PATH + "v4/user/bank-list";
		Map<String, String> params = new HashMap<String, String>();
        request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// Unlike most methods here, there is no null check on callback, so callers must
				// supply one.
				List<BankCard> bankCards = BankCard.fromJson(obj.toString(),new TypeToken<List<BankCard>>(){});
				callback.onSuccess(bankCards);
			}
			@Override
			public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
			}
		});
	}

    /**
     * 校验验证码
     * @param code
     * @param type
     * @param callback
     */
    public static void verifyCode(String code, String type, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/user/verify-code";
        Map<String, String> params = new HashMap<String, String>();
        // Takes the mobile number from App.getsInstance().getPhone(), so this overload checks a
        // code against the phone held there. The four-argument overload lets the caller supply the
        // number instead.
        params.put("mobile", App.getsInstance().getPhone());
        params.put("code", code);
        params.put("type", type);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

	/**
	 * 
	 * @param mobile 手机号
	 * @param code	验证码
	 * @param type	
	 * @param callback
	 */
	public static void verifyCode(String mobile, String code, String type, final AsyncCallback callback) {
		// Same endpoint and keys as the three-argument overload, with the mobile number supplied
		// explicitly.
		String url = HOME_PATH + "v4/user/verify-code";
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("type", type);
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				if (callback != null) {
					callback.onFail(ret, msg);
				}
			}
		});
	}

	/**
	 * 获取积分余额
	 * @param callback
	 */
	public static void integralMoney(final AsyncCallback callback) {
		// The points balance is parsed into a BankCard object, so callers read the balance fields
		// from that type.
		String url = HOME_PATH + "v6/integral/user-money";
		Map<String, String> params = new HashMap<String, String>();
		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// The guard checks the payload rather than the callback, so callback must be
				// non-null. A null payload produces no callback at all.
				if (obj != null) {
					BankCard bankCard = BankCard.fromJson(obj.toString(),BankCard.class);
					callback.onSuccess(bankCard);
				}

			}

			@Override
			public void onFail(int ret, String msg) {
				// Runs AsyncCallback's own onFail before the caller is notified, and callback is
				// again assumed non-null.
				super.onFail(ret, msg);
				callback.onFail(ret,msg);
			}
		});
	}

	/**
	 * 积分兑换
	 * @param money
	 * @param integral
	 * @param callback
	 */
	public static void integralExchange(String money,String integral,final AsyncCallback callback) {
		String url = HOME_PATH + "v6/integral/user-exchange";
		Map<String, String> params = new HashMap<String, String>();
		params.put("money",money);
		params.put("integral",integral);

		request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// Same pattern as integralMoney: the raw payload is forwarded only when non-null,
				// and callback is assumed non-null.
				if (obj != null) {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(ret,msg);
			}
		});
	}
}
