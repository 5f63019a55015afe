/*
 * Part of the replacement backend (see MainBackend): the whole main-version backend, every area
 * module's endpoints on one MainBackend. Usage: AllRoutes.create().start(0) gives the base URL
 * that BaseApi.HOME_PATH (and the upload stand-in's "upload.host") point at.
 */
package backend;

public class AllRoutes {

    public static MainBackend create() {
        MainBackend b = new MainBackend();
        try {
            HomeRoutes.register(b);
            UserRoutes.register(b);
            UploadRoutes.register(b);
            InsuranceRoutes.register(b);
            MarketRoutes.register(b);
            OrderRoutes.register(b);
            CustomerRoutes.register(b);
            SocialRoutes.register(b);
            MessageRoutes.register(b);
            NewsRoutes.register(b);
            PosterRoutes.register(b);
            WalletRoutes.register(b);
            TeamRoutes.register(b);
            FriendTeamRoutes.register(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return b;
    }
}
