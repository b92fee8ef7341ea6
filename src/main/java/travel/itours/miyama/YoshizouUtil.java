package travel.itours.miyama;

import android.content.Context;

import java.util.Locale;

public class YoshizouUtil {
	/**
	 * The language of the device as the app's language id: 1 Japanese, 2 English, 3 simplified
	 * Chinese, 4 traditional Chinese, 5 Korean. Any other language gets English.
	 */
	public static int getLangId(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.equals("ja")) {
			return 1;
		} else if (language.equals("zh")) {
			if (locale.getScript().equals("Hant") || locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
				return 4;
			}
			return 3;
		} else if (language.equals("ko")) {
			return 5;
		}
		return 2;
	}
}
