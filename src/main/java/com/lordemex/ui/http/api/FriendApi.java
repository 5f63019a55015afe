/*
 * Wraps the social and team endpoints. Each request method fills a string parameter map, sends it
 * through the inherited request helper and, on success, usually decodes the raw JSON string into
 * an Account, a Team, a team report object or a list before handing it to the caller's
 * AsyncCallback. Failures pass on the server's code and message unchanged. Social calls are
 * instance methods reached through the lazily created singleton. Team reports are static, and most
 * of them use versioned paths under HOME_PATH rather than getBasePath().
 */
package com.lordemex.ui.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Team;
import com.lordemex.ui.bean.entity.TeamIns;
import com.lordemex.ui.bean.entity.TeamInsItem;
import com.lordemex.ui.bean.entity.TeamOrderItem;
import com.lordemex.ui.bean.entity.TeamProfit;
import com.lordemex.ui.bean.entity.TeamSum;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApi extends BaseApi {

  /**
   * Created lazily by getInstance. Only the instance (social) methods need it, since the team
   * methods are static.
   */
  private static FriendApi instance;

  /**
   * Follows the given user and decodes the reply as the followed Account. Both callbacks are
   * skipped when callback is null.
   */
  public void followFriend(String uid, final AsyncCallback callback) {
    String path = getBasePath() + "/sns/follow";
    Map<String, String> params = new HashMap<>();
    params.put("uid", uid);
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              if (callback != null) {
                Account account = Account.fromJson((String) result, Account.class);
                callback.onSuccess(account);
              }
            }

            @Override
            public void onFail(int ret, String message) {
              if (callback != null) {
                callback.onFail(ret, message);
              }
            }
          });
  }

  /**
   * Unlike followFriend, the reply is passed through undecoded, so callers receive the JSON string
   * itself.
   */
  public void unfollowFriend(String uid, final AsyncCallback callback) {
    String path = getBasePath() + "/sns/unfollow";
    Map<String, String> params = new HashMap<>();
    params.put("uid", uid);
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }

            @Override
            public void onFail(int ret, String message) {
              if (callback != null) {
                callback.onFail(ret, message);
              }
            }
          });
  }

  /**
   * Fetches the accounts the current user shares with mid. The reply is decoded as a JSON array of
   * Account through a TypeToken, so the element type survives erasure.
   */
  public void commonFriend(String mid, final AsyncCallback callback) {
    String path = getBasePath() + "/sns/intersect";
    Map<String, String> params = new HashMap<>();
    params.put("mid", mid);
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              if (callback != null) {
                List<Account> accounts = Account.fromJson(
                    (String) result, new TypeToken<List<Account>>() {
                    });
                callback.onSuccess(accounts);
              }
            }

            @Override
            public void onFail(int ret, String message) {
              if (callback != null) {
                callback.onFail(ret, message);
              }
            }
          });
  }

  /**
   * Sends an empty parameter map. From here on callback is used without a null check, so it must
   * be non-null.
   */
  public void friendList(final AsyncCallback callback) {
    String path = getBasePath() + "/sns/friends";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              List<Account> accounts = Account.fromJson((String) result,
                                                        new TypeToken<List<Account>>() {
                                                        });
              callback.onSuccess(accounts);
            }

            @Override
            public void onFail(int ret, String message) {
              callback.onFail(ret, message);
            }
          });
  }

  /**
   * Same flow as friendList, against the recommendations endpoint.
   */
  public void recommendFriend(final AsyncCallback callback) {
    String path = getBasePath() + "/sns/recommends";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              List<Account> accounts = Account.fromJson((String) result,
                                                        new TypeToken<List<Account>>() {
                                                        });
              callback.onSuccess(accounts);
            }

            @Override
            public void onFail(int ret, String message) {
              callback.onFail(ret, message);
            }
          });
  }

  /**
   * Same flow as friendList, against the fans endpoint.
   */
  public void newFriend(final AsyncCallback callback) {
    String path = getBasePath() + "/sns/fans";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              List<Account> accounts = Account.fromJson((String) result,
                                                        new TypeToken<List<Account>>() {
                                                        });
              callback.onSuccess(accounts);
            }

            @Override
            public void onFail(int ret, String message) {
              callback.onFail(ret, message);
            }
          });
  }

  /**
   * mobiles is sent as one string value, and the reply is decoded as a list of Accounts.
   */
  public void uploadContacts(String mobiles, final AsyncCallback callback) {
    String path = getBasePath() + "/sns/up-contact";
    Map<String, String> params = new HashMap<>();
    params.put("mobiles", mobiles);
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              List<Account> accounts = Account.fromJson((String) result,
                                                        new TypeToken<List<Account>>() {
                                                        });
              callback.onSuccess(accounts);
            }

            @Override
            public void onFail(int ret, String message) {
              callback.onFail(ret, message);
            }
          });
  }

  /**
   * Returns the team as one Team object decoded from the reply.
   */
  public void teamGroup(final AsyncCallback callback) {
    String path = getBasePath() + "/sns/team";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
              Team team = Team.fromJson((String) result, Team.class);
              callback.onSuccess(team);
            }

            @Override
            public void onFail(int ret, String message) {
              callback.onFail(ret, message);
            }
          });

  }

  /**
   * Sends keyword as the only parameter and decodes matches as a list of Accounts.
   */
  public void searchUser(String keyword, final AsyncCallback callback) {
    String path = getBasePath() + "/sns/search";
    Map<String, String> params = new HashMap<>();
    params.put("keyword", keyword);
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        List<Account> accounts = Account.fromJson((String) result,
                                                  new TypeToken<List<Account>>() {
                                                  });
        callback.onSuccess(accounts);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }


  /**
   * Sends msg to toID under the keys "message" and "to", and forwards the reply undecoded.
   */
  public void chat(String toID, String msg, final AsyncCallback callback) {
    String path = getBasePath() + "/sns/chat";
    Map<String, String> params = new HashMap<>();
    params.put("to", toID);
    params.put("message", msg);
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        callback.onSuccess(result);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * HOME_PATH is joined directly to "v5/...", with no leading slash as the getBasePath() paths
   * have, so HOME_PATH itself must end with a separator.
   */
  public static void teamSum(String userId, final AsyncCallback callback) {
    String path = HOME_PATH+"v5/team/mem-sumary";
    Map<String, String> params = new HashMap<>();
    params.put("userId", userId);
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        TeamSum teamSum = TeamSum.fromJson((String) result, TeamSum.class);
        callback.onSuccess(teamSum);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Pages through team orders for mid at now_time, 20 per page. For example, page 3 asks for the
   * third block of 20.
   */
  public static void teamSellList(String mid, String now_time, int page,
                                  final AsyncCallback callback) {
    String path = HOME_PATH + "v4/team/team-order-list";
    Map<String, String> params = new HashMap<>();
    params.put("mid", mid);
    params.put("now_time", now_time);
    params.put("page", String.valueOf(page));
    params.put("page_size", "20");
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        Team team = Team.fromJson((String) result, Team.class);
        // A null decode result is dropped here, and neither onSuccess nor onFail is called.
        if (team != null) {
          callback.onSuccess(team);
        }
      }

      @Override
      public void onFail(int ret, String message) {
        // The base AsyncCallback handling runs first, and then the failure is passed on to the
        // caller.
        super.onFail(ret, message);
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Uses the same endpoint and parameter keys as teamOrderList but decodes the reply as TeamIns.
   * The time argument goes out under "now_time".
   */
  public static void teamSumContribute(String time, String mid, int page,
                                       final AsyncCallback callback) {
    String path = HOME_PATH + "v4/team/team-order-info";
    Map<String, String> params = new HashMap<>();
    params.put("mid", mid);
    params.put("now_time", time);
    params.put("page", String.valueOf(page));
    params.put("page_size", "20");
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {

        // fromJson is called through TeamSum, but the class argument decides the result type, here
        // TeamIns.
        TeamIns teamIns = TeamSum.fromJson((String) result, TeamIns.class);
        callback.onSuccess(teamIns);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * The order and the viewing member are sent as "order_id" and "current_mid". The reply is one
   * TeamInsItem.
   */
  public static void teamOrderDetail(String orderId, String mid, final AsyncCallback callback) {
    String path = HOME_PATH + "v4/team/gain-detail";
    Map<String, String> params = new HashMap<>();
    params.put("current_mid", mid);
    params.put("order_id", orderId);
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        TeamInsItem teamInsItem = TeamSum.fromJson((String) result, TeamInsItem.class);
        callback.onSuccess(teamInsItem);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Takes now_time before mid, the reverse of teamSellList. The reply is a TeamOrderItem, and a
   * null decode is dropped without calling either callback.
   */
  public static void teamOrderList(String now_time, String mid, int page,
                                   final AsyncCallback callback
  ) {
    String path = HOME_PATH + "v4/team/team-order-info";
    Map<String, String> params = new HashMap<>();
    params.put("now_time", now_time);
    params.put("mid", mid);
    params.put("page", String.valueOf(page));
    params.put("page_size", "20");
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        TeamOrderItem teamOrderItem = TeamOrderItem.fromJson((String) result, TeamOrderItem.class);
        if (teamOrderItem != null) {
          callback.onSuccess(teamOrderItem);
        }
      }

      @Override
      public void onFail(int ret, String message) {
        super.onFail(ret, message);
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Unlike the order lists, this endpoint takes "pageSize" in camel case. isNew is sent as "true"
   * only when set, so false means the key is absent rather than "false".
   */
  public static void teamList(String keyWords, boolean isNew, int page,
                              final AsyncCallback callback) {
    String path = HOME_PATH + "v4/team/members";
    Map<String, String> params = new HashMap<>();
    params.put("keyWords", keyWords);
    params.put("page", String.valueOf(page));
    params.put("pageSize", "20");
    if (isNew) {
      params.put("isNew", String.valueOf(isNew));
    }
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        // The reply is a JSON array of TeamUser, decoded through a TypeToken.
        List<TeamSum.TeamUser> teamUsers
            = TeamSum.fromJson((String) result,
                               new TypeToken<List<TeamSum.TeamUser>>() {
                               });
        callback.onSuccess(teamUsers);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Uses getBasePath() rather than HOME_PATH, yet decodes into the same TeamProfit type as the two
   * methods below.
   */
  public static void teamProfitList(final AsyncCallback callback) {
    String path = getBasePath() + "/team/gain-item";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        TeamProfit teamProfit = TeamSum.fromJson((String) result, TeamProfit.class);
        callback.onSuccess(teamProfit);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Takes no parameters and decodes the income breakdown as TeamProfit.
   */
  public static void teamOnlyIncomeList(final AsyncCallback callback) {
    String path = HOME_PATH + "v4/team/income-detail";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        TeamProfit teamProfit = TeamSum.fromJson((String) result, TeamProfit.class);
        callback.onSuccess(teamProfit);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * Takes no parameters and decodes the management allowance breakdown as TeamProfit.
   */
  public static void teamManageList(final AsyncCallback callback) {
    String path = HOME_PATH + "v4/team/manage-allowance";
    Map<String, String> params = new HashMap<>();
    request(path, params, new AsyncCallback() {
      @Override
      public void onSuccess(Object result) {
        TeamProfit teamProfit = TeamSum.fromJson((String) result, TeamProfit.class);
        callback.onSuccess(teamProfit);
      }

      @Override
      public void onFail(int ret, String message) {
        callback.onFail(ret, message);
      }
    });
  }

  /**
   * synchronized makes the null check and the creation one atomic step, so concurrent first calls
   * still share a single FriendApi.
   */
  public static synchronized FriendApi getInstance() {
    if (instance == null) {
      instance = new FriendApi();
    }
    return instance;
  }
}
