/*
 * Part of the replacement backend (see MainBackend): marketing posters.
 *   v5/placard/list | upload | del | qrcode
 * Table "poster": id -> {id, module_id (1 节日, 2 理念, 3 产品, 4 DIY = the user's own uploads), uid ("" for the
 * platform's posters), title, preview (file key or URL), featured, create_at}. The platform's posters are a
 * seed (the app cannot add them); the DIY tab lists what each user uploaded.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PosterRoutes {

    public static void register(final MainBackend b) {
        seed(b);
        b.route("v5/placard/list", c -> {
            boolean home = "1".equals(c.str("type"));
            String module = c.str("moduleId") == null ? "" : c.str("moduleId");
            String mid = module.equals("4") ? c.user().optString("mid") : "";
            List<JSONObject> l = new ArrayList<>();
            JSONObject banner = null;
            for (JSONObject p : Data.newestFirst(b.table("poster").values())) {
                if (home ? p.optBoolean("featured") : module.equals(p.optString("module_id")) && mid.equals(p.optString("uid"))) l.add(view(b, p));
                if (home && banner == null && p.optBoolean("featured")) banner = view(b, p);
            }
            JSONObject o = Data.obj("list", Data.page(c, l));
            if (banner != null) o.put("banner", banner);
            return o;
        });
        b.route("v5/placard/upload", c -> {
            JSONObject u = c.user();
            String title = c.need("title", "请输入海报名称").trim();
            if (title.length() > 20) throw new MainBackend.Fail(0, "海报名称不能超过20个字");
            String id = String.valueOf(b.nextId());
            b.table("poster").put(id, Data.obj("id", id, "module_id", "4", "uid", u.optString("mid"), "title", title,
                    "preview", c.need("preview", "请先上传图片"), "featured", false, "create_at", Data.now()));
            return null;
        });
        b.route("v5/placard/del", c -> {
            JSONObject p = b.table("poster").get(c.need("placard_id", "海报不存在"));
            if (p == null || !c.user().optString("mid").equals(p.optString("uid"))) throw new MainBackend.Fail(0, "只能删除自己上传的海报");
            b.table("poster").remove(p.optString("id"));
            return null;
        });
        b.route("v5/placard/qrcode", c -> {
            JSONObject u = c.user();
            String url = c.str("url") == null || c.str("url").isEmpty() ? u.optString("share_url") : c.str("url");
            if (url.isEmpty()) throw new MainBackend.Fail(0, "缺少分享链接");
            return Data.obj("url", UploadRoutes.qrImage(b, "qr/poster-" + u.optString("mid") + ".png", url));
        });
    }

    static JSONObject view(MainBackend b, JSONObject p) {
        String img = Data.fileUrl(b, p.optString("preview"));
        return Data.obj("id", p.optString("id"), "title", p.optString("title"), "preview", img, "url", img,
                "create_time", Rows.date(p.optLong("create_at"), "yyyy-MM-dd"));
    }

    private static void seed(MainBackend b) {
        String[][] seed = {{"1", "新春快乐", "1"}, {"1", "中秋团圆", "0"}, {"2", "保险是爱的承诺", "1"}, {"2", "风险无处不在", "0"},
                {"3", "百万医疗险上线", "1"}, {"3", "少儿教育金", "0"}};
        try {
            for (int i = 0; i < seed.length; i++) {
                String id = String.valueOf(b.nextId()), key = "poster/seed-" + (i + 1) + ".png";
                UploadRoutes.solidImage(b, key, 0xD0021B + i * 0x2020);
                b.table("poster").put(id, Data.obj("id", id, "module_id", seed[i][0], "uid", "", "title", seed[i][1], "preview", key,
                        "featured", seed[i][2].equals("1"), "create_at", Data.now() - (seed.length - i) * 3600L));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
