/*
 * Part of the replacement backend (see MainBackend): the learning centre — news articles, video courses,
 * materials (PDF) and exams, with each user's read marks, exam answers and comments.
 *   v5/article/index | user-unread | user-read | list | add-views, v5/datum/list, v5/paper/list | test-count,
 *   v5/search/index, v5/recommend/list, v5/course/detail | list, v5/comment/list | add,
 *   v3/article/channel-list | list, v3/collect/articles,
 *   page/article/<id>, page/course/<id>, page/tutorial/<id>, page/paper/<id>?t=<token> (the H5 pages;
 *   an exam page posts its answers back to itself).
 * The content has no way in through the app, so it is a seed built here: tables "news_module", "article",
 * "course", "datum" (PDF in table "file"), "paper" (questions). Per user: "news_read" ("<mid>:<type>:<id>"),
 * "paper_answer" ("<mid>:<paper id>" -> {answers, right, create_at}), "news_comment".
 * Favourites are rows of table "collect" ({id, uid, aid, channel, time}, written by MarketRoutes' collect
 * endpoints; channel 课程 for courses, 文章 for articles); asGoods gives such a row's content as Goods.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewsRoutes {

    public static void register(final MainBackend b) {
        seed(b);
        b.route("v5/article/index", c -> {
            JSONObject u = c.userOrNull();
            JSONArray a = new JSONArray();
            String kind = kind(c.need("p_type", "缺少栏目"));
            JSONObject section = section(b, kind);
            if (section != null) a.put(section);
            for (JSONObject r : b.table(kind).values()) a.put(item(b, kind, r, u));
            return a;
        });
        b.route("v5/article/user-unread", c -> {
            JSONObject u = c.user();
            JSONArray datum = new JSONArray(), paper = new JSONArray();
            for (String id : b.table("datum").keySet()) if (!read(b, u, "datum", id)) datum.put(id);
            for (String id : b.table("paper").keySet()) if (!read(b, u, "paper", id)) paper.put(id);
            return Data.obj("datum", datum, "paper", paper);
        });
        b.route("v5/article/user-read", c -> {
            JSONObject u = c.user();
            String type = c.need("type", "缺少类型"), id = c.need("object_id", "内容不存在");
            if (!type.equals("datum") && !type.equals("paper") || !b.table(type).containsKey(id)) throw new MainBackend.Fail(0, "内容不存在");
            b.table("news_read").put(u.optString("mid") + ":" + type + ":" + id, Data.obj("create_at", Data.now()));
            return null;
        });
        b.route("v5/article/add-views", c -> {
            String type = "course".equals(c.str("type")) ? "course" : "datum";
            JSONObject r = b.table(type).get(c.need("id", "内容不存在"));
            if (r == null) throw new MainBackend.Fail(0, "内容不存在");
            r.put("real_views", r.optInt("real_views") + 1);
            return null;
        });
        b.route("v5/datum/list", c -> Data.page(c, items(b, "datum", c.str("module_id"), c.userOrNull(), 0)));
        b.route("v5/paper/list", c -> Data.page(c, items(b, "paper", c.str("mod_id"), c.user(), c.num("state", 0))));
        b.route("v5/paper/test-count", c -> {
            JSONObject u = c.user();
            int done = 0;
            for (String id : b.table("paper").keySet()) if (answer(b, u, id) != null) done++;
            return Data.obj("completeNums", String.valueOf(done), "uncompleteNums", String.valueOf(b.table("paper").size() - done));
        });
        b.route("v5/article/list", c -> Data.page(c, tabs(b, "article", c.str("module_id"), null)));
        b.route("v5/course/list", c -> Data.page(c, tabs(b, "course", c.str("module_id"), null)));
        b.route("v5/course/detail", c -> {
            JSONObject r = b.table("course").get(c.str("c_id"));
            if (r == null) return new JSONArray();
            JSONObject u = c.userOrNull();
            return Data.obj("id", r.optString("id"), "title", r.optString("title"), "cover", Data.fileUrl(b, r.optString("cover")),
                    "module_id", r.optString("module_id"), "introduce", r.optString("introduce"), "intro_show", "1",
                    "lecturer", r.optString("lecturer"), "lecturer_title", r.optString("lecturer_title"),
                    "lecturer_intro", r.optString("lecturer_intro"), "avatar", Data.fileUrl(b, "news/lecturer.png"),
                    "base_views", String.valueOf(r.optInt("base_views")), "real_views", String.valueOf(r.optInt("real_views")),
                    "comments", String.valueOf(comments(b, "2", r.optString("id")).size()), "source_url", video(b, r),
                    "share_url", b.baseUrl + "page/course/" + r.optString("id"), "tags", new JSONArray(), "tagDatas", new JSONArray(),
                    "create_at", Rows.date(r.optLong("create_at"), "yyyy-MM-dd"), "update_at", Rows.date(r.optLong("create_at"), "yyyy-MM-dd"),
                    "isCollected", u != null && collected(b, u, "课程", r.optString("id")));
        });
        b.route("v5/recommend/list", c -> {
            JSONObject self = b.table("course").get(c.need("object_id", "课程不存在"));
            if (self == null) throw new MainBackend.Fail(0, "课程不存在");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : b.table("course").values()) if (r != self && r.optString("module_id").equals(self.optString("module_id"))) l.add(r);
            for (JSONObject r : b.table("course").values()) if (r != self && !l.contains(r)) l.add(r);
            JSONArray a = new JSONArray();
            for (JSONObject r : l.subList(0, Math.min(2, l.size()))) a.put(tab(b, "course", r, null));
            return a;
        });
        b.route("v5/comment/list", c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : comments(b, c.need("object_type", "缺少类型"), c.need("object_id", "内容不存在"))) {
                JSONObject who = Data.byMid(b, m.optString("uid"));
                l.add(Data.obj("uid", m.optString("uid"), "content", m.optString("content"), "addtime", m.optLong("addtime"),
                        "nick_name", who == null ? "" : SocialRoutes.name(who), "avatar", who == null ? "" : who.optString("avatar")));
            }
            return Data.obj("tptalCount", String.valueOf(l.size()), "total_num", String.valueOf(l.size()), "list", Data.page(c, l));
        });
        b.route("v5/comment/add", c -> {
            JSONObject u = c.user();
            String type = c.need("object_type", "缺少类型"), id = c.need("object_id", "内容不存在");
            String content = c.need("content", "请输入评论内容").trim();
            if (!b.table("2".equals(type) ? "course" : "article").containsKey(id)) throw new MainBackend.Fail(0, "内容不存在");
            String cid = String.valueOf(b.nextId());
            b.table("news_comment").put(cid, Data.obj("id", cid, "object_type", type, "object_id", id, "uid", u.optString("mid"),
                    "content", content, "addtime", Data.now()));
            c.say("评论成功");
            return null;
        });
        b.route("v5/search/index", c -> {
            String k = c.need("keyword", "请输入搜索内容").trim();
            int type = c.num("type", 0);
            JSONObject u = c.userOrNull(), o = new JSONObject();
            String[][] groups = {{"news", "article", "1"}, {"course", "course", "2"}, {"datum", "datum", "3"}, {"paper", "paper", "4"}};
            boolean any = false;
            for (String[] g : groups) {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : tabs(b, g[1], null, u))
                    if ((t.optString("title") + t.optString("name")).contains(k)) l.add(t);
                JSONArray part = type == 0 ? MainBackend.array(l.subList(0, Math.min(5, l.size())))
                        : String.valueOf(type).equals(g[2]) ? Data.page(c, l) : new JSONArray();
                any |= part.length() > 0;
                o.put(g[0], part);
            }
            return any ? o : new JSONArray();
        });
        b.route("v3/article/channel-list", c -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : b.table("news_module").values())
                if (m.optString("kind").equals("article")) a.put(Data.obj("id", m.optString("id"), "name", m.optString("name")));
            return a;
        });
        b.route("v3/article/list", c -> Data.page(c, items(b, "article", c.str("channel_id"), c.userOrNull(), 0)));
        b.route("v3/collect/articles", c -> {
            String mid = c.user().optString("mid");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : Data.newestFirst(b.table("collect").values())) {
                JSONObject a = b.table("article").get(f.optString("aid"));
                if (mid.equals(f.optString("uid")) && "文章".equals(f.optString("channel")) && a != null)
                    l.add(tab(b, "article", a, null).put("id", a.optInt("id")).put("collects", "1"));
            }
            return Data.page(c, l);
        });
        b.routePrefix("page/", (MainBackend.RawHandler) (ex, body, params) -> {
            synchronized (b) {
                return page(b, ex.getRequestURI().getPath().replaceAll("^/+page/", ""), ex.getRequestMethod(), params);
            }
        });
    }

    // ---- content as the screens read it ----

    static String kind(String pType) {
        switch (pType) {
            case "4": return "course";
            case "5": return "datum";
            case "6": return "paper";
            default: return "article";
        }
    }

    /** A row of module links that opens the module lists (none for exams: their header does that). */
    static JSONObject section(MainBackend b, String kind) throws Exception {
        String action = kind.equals("article") ? "news_class" : kind.equals("course") ? "course_list" : kind.equals("datum") ? "datum_list" : null;
        if (action == null) return null;
        JSONArray items = new JSONArray();
        for (JSONObject m : b.table("news_module").values())
            if (m.optString("kind").equals(kind))
                items.put(Data.obj("id", "m" + m.optString("id"), "type", "item", "title", m.optString("name"),
                        "action", Data.obj("type", action, "id", m.optString("id"), "title", m.optString("name"))));
        return Data.obj("id", "section-" + kind, "type", "section", "height", 0.12f * items.length(), "margintop", 0.02f,
                "paddingleft", 0.04f, "paddingright", 0.04f, "items", items);
    }

    /** An AutoItem of the learning tabs and of the material and exam lists (fields both at top level and in data). */
    static JSONObject item(MainBackend b, String kind, JSONObject r, JSONObject u) throws Exception {
        JSONObject t = tab(b, kind, r, u), action;
        String id = r.optString("id");
        switch (kind) {
            case "course":
                action = Data.obj("type", "play_detail", "id", id, "video_url", t.optString("video_url"), "url", t.optString("cover"));
                break;
            case "datum":
                action = Data.obj("type", "preview", "id", id, "url", t.optString("source_url"), "title", t.optString("name"));
                break;
            default:
                action = Data.obj("type", "web", "id", id, "url", t.optString("url"), "title", t.optString("title"));
        }
        return Rows.merge(Data.copy(t), Data.obj("id", id, "type", kind.equals("article") ? "news" : kind.equals("course") ? "video_single" : kind,
                "margintop", 0.02f, "data", t, "action", action));
    }

    /** A content row as NewsTab (lists, search, recommendations). */
    static JSONObject tab(MainBackend b, String kind, JSONObject r, JSONObject u) throws Exception {
        String id = r.optString("id");
        JSONObject t = Data.obj("id", id, "module_id", r.optString("module_id"), "create_time", Rows.date(r.optLong("create_at"), "yyyy-MM-dd"));
        switch (kind) {
            case "article":
                return t.put("title", r.optString("title")).put("subtitle", r.optString("subtitle")).put("thumb", Data.fileUrl(b, r.optString("thumb")))
                        .put("source", r.optString("source")).put("nr_tag", r.optString("nr_tag")).put("checks", String.valueOf(r.optInt("checks")))
                        .put("real_checks", String.valueOf(r.optInt("real_checks"))).put("comments", String.valueOf(comments(b, "1", id).size()))
                        .put("url", b.baseUrl + "page/article/" + id);
            case "course":
                return t.put("title", r.optString("title")).put("cover", Data.fileUrl(b, r.optString("cover"))).put("video_url", video(b, r))
                        .put("base_views", String.valueOf(r.optInt("base_views"))).put("real_views", String.valueOf(r.optInt("real_views")))
                        .put("comments", String.valueOf(comments(b, "2", id).size())).put("tag_text", r.optString("tag_text"));
            case "datum":
                return t.put("name", r.optString("name")).put("title", r.optString("name")).put("date", Rows.date(r.optLong("create_at"), "yyyy-MM-dd"))
                        .put("source_url", Data.fileUrl(b, r.optString("file"))).put("real_views", String.valueOf(r.optInt("real_views")));
            default:
                JSONObject ans = u == null ? null : answer(b, u, id);
                return t.put("title", r.optString("title")).put("qst_num", String.valueOf(r.optJSONArray("questions").length()))
                        .put("completed_qst_num", String.valueOf(ans == null ? 0 : ans.optJSONObject("answers").length()))
                        .put("status", ans == null ? "0" : "1")
                        .put("url", u == null ? "" : b.baseUrl + "page/paper/" + id + "?t=" + token(u));
        }
    }

    /** A table's rows as AutoItems, by module (empty: all); exams by state 1 untested / 2 tested. */
    static List<JSONObject> items(MainBackend b, String kind, String module, JSONObject u, int state) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : b.table(kind).values()) {
            if (module != null && !module.isEmpty() && !module.equals(r.optString("module_id"))) continue;
            boolean tested = u != null && kind.equals("paper") && answer(b, u, r.optString("id")) != null;
            if (state == 1 && tested || state == 2 && !tested) continue;
            l.add(item(b, kind, r, u));
        }
        return l;
    }

    static List<JSONObject> tabs(MainBackend b, String kind, String module, JSONObject u) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : b.table(kind).values())
            if (module == null || module.isEmpty() || module.equals(r.optString("module_id"))) l.add(tab(b, kind, r, u));
        return l;
    }

    static boolean collected(MainBackend b, JSONObject u, String channel, String id) {
        for (JSONObject f : b.table("collect").values())
            if (u.optString("mid").equals(f.optString("uid")) && channel.equals(f.optString("channel")) && id.equals(f.optString("aid")))
                return true;
        return false;
    }

    /** A favourited course (channel 课程, type 2) or article (文章, type 1) as the favourites list's Goods, or null. */
    public static JSONObject asGoods(MainBackend b, String channel, String id) throws Exception {
        boolean course = "课程".equals(channel);
        JSONObject r = b.table(course ? "course" : "article").get(id);
        if (r == null || !course && !"文章".equals(channel)) return null;
        JSONObject t = tab(b, course ? "course" : "article", r, null);
        return t.put("type", course ? 2 : 1).put("cover", course ? t.optString("cover") : t.optString("thumb"));
    }

    static List<JSONObject> comments(MainBackend b, String type, String id) {
        return Data.newestFirst(Rows.where(b.table("news_comment").values(),
                m -> type.equals(m.optString("object_type")) && id.equals(m.optString("object_id"))));
    }

    static boolean read(MainBackend b, JSONObject u, String type, String id) {
        return b.table("news_read").containsKey(u.optString("mid") + ":" + type + ":" + id)
                || type.equals("paper") && answer(b, u, id) != null;
    }

    static JSONObject answer(MainBackend b, JSONObject u, String paperId) {
        return b.table("paper_answer").get(u.optString("mid") + ":" + paperId);
    }

    static String video(MainBackend b, JSONObject course) {
        return Data.fileUrl(b, "news/course-" + course.optString("id") + ".mp4");
    }

    /** The user's key for the exam pages (the web view carries no session). */
    static String token(JSONObject u) throws Exception {
        if (!u.has("_page_token")) u.put("_page_token", UUID.randomUUID().toString().replace("-", ""));
        return u.optString("_page_token");
    }

    // ---- the H5 pages ----

    static MainBackend.RawHandler.Reply page(MainBackend b, String path, String method, Map<String, String> params) throws Exception {
        String[] p = path.split("/");
        JSONObject r = p.length == 2 && p[0].matches("article|course|tutorial|paper") ? b.table(p[0]).get(p[1]) : null;
        if (r == null) return html(404, "页面不存在", "<p>页面不存在</p>");
        if (p[0].equals("article")) r.put("real_checks", r.optInt("real_checks") + 1);
        if (!p[0].equals("paper"))
            return html(200, r.optString("title"), "<h2>" + esc(r.optString("title")) + "</h2><p>" + esc(r.optString(p[0].equals("course") ? "introduce" : "text")) + "</p>");
        JSONObject u = null;
        for (JSONObject a : b.accounts.values()) if (a.has("_page_token") && a.optString("_page_token").equals(params.get("t"))) u = a;
        if (u == null) return html(403, "请先登录", "<p>请先登录</p>");
        JSONArray qs = r.optJSONArray("questions");
        StringBuilder sb = new StringBuilder("<h2>" + esc(r.optString("title")) + "</h2>");
        if (method.equals("POST")) {
            JSONObject answers = new JSONObject();
            int right = 0;
            for (int i = 0; i < qs.length(); i++) {
                String a = params.get("q" + i);
                if (a == null || a.isEmpty()) continue;
                answers.put(String.valueOf(i), a);
                if (a.equals(qs.getJSONObject(i).optString("answer"))) right++;
            }
            if (answers.length() == 0) return html(200, r.optString("title"), sb + "<p>请先作答</p>");
            b.table("paper_answer").put(u.optString("mid") + ":" + r.optString("id"),
                    Data.obj("answers", answers, "right", right, "create_at", Data.now()));
            return html(200, r.optString("title"), sb + "<p id=\"score\">答对 " + right + " / " + qs.length() + " 题</p>");
        }
        sb.append("<form method=\"post\" action=\"?t=").append(params.get("t")).append("\">");
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = qs.getJSONObject(i);
            sb.append("<p>").append(i + 1).append(". ").append(esc(q.optString("q"))).append("</p>");
            JSONArray opts = q.optJSONArray("options");
            for (int j = 0; j < opts.length(); j++) {
                String v = String.valueOf((char) ('A' + j));
                sb.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(v).append("\">")
                        .append(v).append(". ").append(esc(opts.optString(j))).append("</label><br>");
            }
        }
        return html(200, r.optString("title"), sb.append("<button type=\"submit\">交卷</button></form>").toString());
    }

    static MainBackend.RawHandler.Reply html(int status, String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new MainBackend.RawHandler.Reply(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- seed ----

    private static void seed(MainBackend b) {
        try {
            String[][] modules = {{"1", "article", "行业资讯"}, {"2", "article", "产品解读"}, {"11", "course", "销售技巧"},
                    {"12", "course", "产品培训"}, {"21", "datum", "产品资料"}, {"22", "datum", "展业工具"}, {"31", "paper", "新人考试"}};
            for (String[] m : modules) b.table("news_module").put(m[0], Data.obj("id", m[0], "kind", m[1], "name", m[2]));
            long day = 86400, t0 = Data.now();
            String[][] articles = {
                    {"1", "1", "健康险新规落地，保障责任更清晰", "监管发布健康险新规，明确等待期与续保规则。", "行业观察", "热门"},
                    {"2", "1", "2024年保险消费趋势解读", "线上投保占比持续上升，年轻客群更重视意外与医疗保障。", "数据报告", ""},
                    {"3", "2", "百万医疗险怎么选？看这三点", "看续保条件、看免赔额、看增值服务。", "产品课堂", "推荐"},
                    {"4", "2", "少儿教育金产品对比", "对比三款教育金产品的领取方式与现金价值。", "产品课堂", ""},
                    {"5", "1", "车险综合改革一周年回顾", "保费下降，保障提升，商业险费率更透明。", "行业观察", ""},
                    {"6", "2", "意外险理赔常见问题", "理赔需要哪些材料，多久能到账。", "产品课堂", ""}};
            for (int i = 0; i < articles.length; i++) {
                String[] a = articles[i];
                b.table("article").put(a[0], Data.obj("id", a[0], "module_id", a[1], "title", a[2], "subtitle", a[3], "text", a[3],
                        "source", a[4], "nr_tag", a[5], "checks", 100 * (i + 1), "real_checks", 0, "create_at", t0 - i * day,
                        "thumb", key(UploadRoutes.solidImage(b, "news/article-" + a[0] + ".png", 0x4A90E2 + i * 0x1000))));
            }
            String[][] courses = {
                    {"1", "11", "电话邀约的黄金三分钟", "王老师", "资深培训讲师", "十年一线销售经验", "从开场白到约访成功的完整话术。"},
                    {"2", "11", "异议处理六步法", "王老师", "资深培训讲师", "十年一线销售经验", "客户说“再考虑一下”时该怎么办。"},
                    {"3", "12", "重疾险条款精讲", "李老师", "核保专家", "曾任保险公司核保部经理", "逐条讲解重疾定义与理赔要点。"}};
            for (int i = 0; i < courses.length; i++) {
                String[] c = courses[i];
                b.table("course").put(c[0], Data.obj("id", c[0], "module_id", c[1], "title", c[2], "lecturer", c[3], "lecturer_title", c[4],
                        "lecturer_intro", c[5], "introduce", c[6], "base_views", 50 * (i + 1), "real_views", 0, "tag_text", i == 0 ? "新课" : "",
                        "create_at", t0 - i * day, "cover", key(UploadRoutes.solidImage(b, "news/course-" + c[0] + ".png", 0xF5A623 + i * 0x100))));
            }
            UploadRoutes.solidImage(b, "news/lecturer.png", 0x7ED321);
            String[][] datums = {{"1", "21", "重疾险产品说明书"}, {"2", "21", "医疗险投保须知"}, {"3", "22", "客户需求分析表"}};
            for (int i = 0; i < datums.length; i++) {
                String[] d = datums[i];
                String file = "news/datum-" + d[0] + ".pdf";
                UploadRoutes.putFile(b, file, pdf("Datum " + d[0]), "application/pdf");
                b.table("datum").put(d[0], Data.obj("id", d[0], "module_id", d[1], "name", d[2], "file", file, "real_views", 0, "create_at", t0 - i * day));
            }
            b.table("paper").put("1", Data.obj("id", "1", "module_id", "31", "title", "保险基础知识测试", "create_at", t0, "questions", new JSONArray()
                    .put(q("投保人与被保险人可以是同一人吗？", "A", "可以", "不可以"))
                    .put(q("犹豫期内退保，保险公司通常如何处理？", "B", "扣除全部保费", "退还保费（可扣少量工本费）", "不予退还"))
                    .put(q("重疾险的主要作用是？", "A", "确诊即赔付一笔钱", "报销门诊费用", "赔付财产损失"))));
            b.table("paper").put("2", Data.obj("id", "2", "module_id", "31", "title", "销售合规测试", "create_at", t0 - day, "questions", new JSONArray()
                    .put(q("向客户介绍产品时可以承诺收益吗？", "B", "可以", "不可以"))
                    .put(q("客户的个人信息可以转给第三方吗？", "B", "可以", "未经同意不可以"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject q(String text, String answer, String... options) {
        return Data.obj("q", text, "answer", answer, "options", new JSONArray(java.util.Arrays.asList(options)));
    }

    /** The stored file key of a URL made by Data.fileUrl. */
    private static String key(String url) {
        return url.substring(url.indexOf("files/") + "files/".length());
    }

    /** A one-page PDF with a line of text. */
    static byte[] pdf(String text) {
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                null, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        String stream = "BT /F1 18 Tf 40 100 Td (" + text + ") Tj ET";
        objs[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
