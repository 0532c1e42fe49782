/*
 * Checks that ActivationRes2ResId maps every activation result to its string resource, and falls
 * back to actres_Unknown when the lookup table is too short.
 */
package jp.co.draralor.hakodatesp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void activationResultTexts() {
		Context ct = RuntimeEnvironment.getApplication();
		// Kept in enum declaration order, since each expected text is picked by the constant's
		// ordinal.
		String[] texts = {"なし", "登録成功", "アプリ数オーバー", "ネットワークエラー",
				"アクティベーション失敗", "アクティベーションエラー", "アクティベーション中"};
		for (AppSettings.ActivationResultType t : AppSettings.ActivationResultType.values()) {
			assertEquals(texts[t.ordinal()], ct.getString(AppSettings.ActivationRes2ResId(t)));
		}
		int[] table = AppSettings._ACT_RES_TO_RESID;
		AppSettings._ACT_RES_TO_RESID = Arrays.copyOf(table, 1);
		try {
			assertEquals(R.string.actres_Unknown, AppSettings.ActivationRes2ResId(AppSettings.ActivationResultType.Succeed));
		} finally {
			// Restored in finally so later tests see the full static table even if the assertion
			// fails.
			AppSettings._ACT_RES_TO_RESID = table;
		}
	}
}
