package unnamed;

/** Host lists behind MainActivity's link rules. */
public final class UrlRules {

    /** Hosts whose pages stay in the app: the site's own. */
    public static final String[] IN_APP_HOSTS = {"user.game-portal.example"};

    /** Messenger hosts opened by their apps (WhatsApp and Telegram). */
    public static final String[] EXTERNAL_HOSTS = {"wa.me", "api.whatsapp.com", "t.me", "telegram.me"};
}
