/*
 * Holds app-wide settings: the active server (production, staging or development), the layout mode
 * (smartphone or tablet), the URLs built from them, and values read from private shared
 * preferences. Site and mode are static fields, so a setSiteMode call changes what every later
 * getRootUrl, getActivationUrl and isMainActivityLandscape call returns. The single instance comes
 * from getIns, and the preference-backed fields hold stored values only after initSettings has run
 * with a Context.
 */
package jp.co.draralor.hakodatesp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class AppSettings {
	
    public final static String AppVersionStr = "ad0001";

	
	/**
	 * ActivationRes2ResId uses each value's ordinal as an index into _ACT_RES_TO_RESID, so the
	 * values and the array entries must stay in the same order.
	 */
	public enum ActivationResultType{
		None,			// なし
		Succeed,		// 登録成功
		DuplicateKey,	// アプリ数オーバー
		NetworkError,	// ネットワークエラー
		ActivationFaild,	// アクティベーション失敗
		ActivationError,	// アクティベーションエラー
		ActivationRunning	//アクティベーション中
	}
	
	//サイト定義
	enum SiteType{
		Production,	//本番
		Staging,	//検証
		Develop		//開発
	}
	enum SiteMode{
		SmartPhone,	//スマートフォン用
		Tablet	//タブレット用
	}

	private	static SiteType ForSite = SiteType.Production;
	private	static SiteMode ForMode = SiteMode.SmartPhone;
	
	//サイトルートURL
	private final static String[] _WEB_ROOT_DOMAIN_SP = {
		"http://www.example/hakotisp/",
		"http://stg.example/hakotisp/",
		"http://dev.example/hakotisp/"
	};
	/**
	 * Like the smartphone and activation URL arrays, entries are indexed by SiteType ordinal: 0 is
	 * Production, 1 Staging, 2 Develop. A new SiteType needs an entry in each array.
	 */
	private final static String[] _WEB_ROOT_DOMAIN_TAB = {
		"http://www.example/hakotitab/",
		"http://stg.example/hakotitab/",
		"http://dev.example/hakotitab/"
	};
	//WEB アクティベーションチェックURL
	private final static String[] _WEB_AUTH_PATH = {
		"http://www.example/HakotiTab/Home/GetAplCntlInfo?ver=",
		"http://stg.example/HakotiTab/Home/GetAplCntlInfo?ver=",
		"http://dev.example/HakotiTab/Home/GetAplCntlInfo?ver="
	};


	//アクティベーション結果の文字列Resource
	public static int  _ACT_RES_TO_RESID[] = 
	{
		R.string.actres_None,			// なし
		R.string.actres_Succeed,		// 登録成功
		R.string.actres_DuplicateKey,	// アプリ数オーバー
		R.string.actres_NetworkError,	// ネットワークエラー
		R.string.actres_ActivationFaild,	// アクティベーション失敗
		R.string.actres_ActivationError,	// アクティベーションエラー
		R.string.actres_ActivationRunning	//アクティベーション中
	};
	/**
	 * Maps a result to its string resource by ordinal. DuplicateKey has ordinal 2 and yields
	 * R.string.actres_DuplicateKey, while an ordinal past the array end yields
	 * R.string.actres_Unknown. The local actidx is reused to hold the returned resource id.
	 */
	static public int	ActivationRes2ResId(ActivationResultType acttyp){
		int actidx = acttyp.ordinal();
		if(_ACT_RES_TO_RESID.length <= actidx){
			actidx = R.string.actres_Unknown;
		}
		else{
			actidx = _ACT_RES_TO_RESID[actidx];
		}
		return actidx;
	}

	
	//////////////////////////////////////////////////////////////////////////
	//シングルトン
	static AppSettings	INS = null;
	public static AppSettings getIns(){
		if(INS==null){
			INS = new AppSettings();
		}
		return INS;
	}
	
	//////////////////////////////////////////////////////////////////////////
	private SharedPreferences	mSharedPreferences = null;
	@SuppressWarnings("deprecation")
	public void	initSettings(Context ct){
		mContext = ct;
		mSharedPreferences = ct.getSharedPreferences("hakodate_sp_settings", Context.MODE_PRIVATE);
		mAvailableDate = mSharedPreferences.getLong("AvailableDate", mAvailableDate);
		mActivatedKey = mSharedPreferences.getString("ActivatedKey", mActivatedKey);
		// When no set is stored, the current mActivatedStaticKey is the default. Either way the
		// result is copied into a new HashSet, so later changes don't touch the set the
		// preferences returned.
		Set<String> ActivatedStaticKeySet = mSharedPreferences.getStringSet("ActivatedStaticKey", mActivatedStaticKey);
		mActivatedStaticKey = new HashSet<String>(ActivatedStaticKeySet);
	}
	
	//////////////////////////////////////////////////////////////////////////
	//インスタンス
	private Context		mContext = null;
	private long	mAvailableDate = 0;	// 有効期限
	private String	mActivatedKey = null;	// アクティベーションキー
	private HashSet<String> mActivatedStaticKey = new HashSet<String>();
	private ActivationResultType	mActivatedResult = ActivationResultType.None;
	
	private AppSettings(){
	}




	//////////////////////////////////////////////////////////////////////////
	//設定情報

	//現在のサイト
	public String	getRootUrl(){
		return (ForMode == SiteMode.Tablet) ? _WEB_ROOT_DOMAIN_TAB[ForSite.ordinal()] : _WEB_ROOT_DOMAIN_SP[ForSite.ordinal()];
	}
	public String	getActivationUrl(){
		return _WEB_AUTH_PATH[ForSite.ordinal()] + AppVersionStr;
	}
	public boolean isMainActivityLandscape(){
		return (ForMode == SiteMode.Tablet);
	}
	public void setSiteMode(SiteMode sitemode){
		ForMode = sitemode;
	}

}
