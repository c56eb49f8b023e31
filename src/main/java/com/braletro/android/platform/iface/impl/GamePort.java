/*
 * Bridges a game-port device, exposed as files under /sys/class/gpio_sw/gameport/, to a
 * GamePortListener. Files are read and written through shell cat and echo commands, and the counts
 * are parsed with toNum. A single instance created by getInstance(Context, GamePortListener)
 * registers for the gameport status broadcast, and each broadcast runs check_gameport, which
 * reports every non-zero coin, gift and reserve counter. The per-port gift mode in the static
 * mgifts_type array is kept in the "GamePort" SharedPreferences: insert_coins sets it to 1, a coin
 * report clears it to 0, and creating the instance restores it.
 */
package com.braletro.android.platform.iface.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.braletro.android.platform.iface.GamePortListener;
import com.braletro.android.utils.ShellUtil;

public class GamePort {
	private static final String TAG = "GamePort";
	private Context mcontext;

	private GamePortListener mGamePortListener;
	public  static final int Port1 = 1;
	public  static final int Port2 = 2;
	public static final int Port_Level_LOW = 0;
	public static final int Port_Level_HIGH = 1;

	private static final String mPath="/sys/class/gpio_sw/gameport/";
	private static final String coins_speed="coins_speed";
	private static final String coins_level="coins_level";
	private static final String gifts_speed ="gifts_speed";
	private static final String gifts_level ="gifts_level";

	private int[] mcoins={0,0};
	private int[] mgifts={0,0};
	private int[] mreservs={0,0};

    private static int[] mgifts_type={0,0}; // 0 代表 投币后直接出票
	                                              // 1 代表投币通知app 再出票

	private static String[] gifts_type_flag={"gifts_type1","gifts_type2"};

	private static String[] coinsPath = new String[]{
			"coins1",
			"coins2"};
	private static String[] giftsPath = new String[]{
			"gifts1",
			"gifts2"};
	private String[] reservsPath = new String[]{
			"reserv2",
			"reserv1"};
	public static int Coins_Level_Default = Port_Level_LOW; //  默认为低电平触发
	public final int Coins_Speed_Default=60;       // 默认 60
	public final int Gifts_Level_Default = Port_Level_LOW; // 默认为低电平触发
	public final int Gifts_Speed_Default=60;          //默认 60

    public static GamePort sIntance = null;

	/**
	 * sIntance is assigned before restore_gameport_info runs because that method may call
	 * insert_coins, which reaches the preferences through getInstance(). Later calls ignore their
	 * arguments and return the first instance.
	 */
	public static GamePort getInstance(Context context, GamePortListener Listener) {
		if (sIntance == null) {
			sIntance = new GamePort(context, Listener);
			sIntance.restore_gameport_info();
		}
		return sIntance;
	}


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered without a handler, so onReceive, and with it the shell
			// reads and listener calls in check_gameport, runs on the main thread.
			if (intent.getAction().equals(NOTIFY_PORT_STATUS)) {
				check_gameport();
			}
		}
	};
    public static GamePort getInstance() {
        return sIntance;
    }

	public static int[] getMgifts_type() {
		return mgifts_type;
	}

	/**
	 * Replaces the shared array reference, so the caller's array becomes the one that insert_coins
	 * and check_gameport update.
	 */
	public static void setMgifts_type(int[] gifts_type) {
		mgifts_type = gifts_type;
	}

	public GamePort(Context context, GamePortListener Listener) {
		mcontext=context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFY_PORT_STATUS);
		context.registerReceiver(mReceiver, filter);
		mGamePortListener=Listener;
	}

	private static final String NOTIFY_PORT_STATUS = "hs.android.intent.gameport.status";

   private SharedPreferences getprovider() {
	  return mcontext.getSharedPreferences("GamePort",Context.MODE_PRIVATE);
    }
	/**
	 * init gameport info
	 */
	private void restore_gameport_info() {
		// A saved 1 re-issues insert_coins with count 0 for that port, which rewrites the coin
		// file and saves 1 again; the final check_gameport then reports counts already waiting.
		mgifts_type[0] = getprovider().getInt(gifts_type_flag[0], 0);
		if(mgifts_type[0]==1)
		insert_coins(Port1,0);
		mgifts_type[1] = getprovider().getInt(gifts_type_flag[1], 0);
		if(mgifts_type[1]==1)
		insert_coins(Port2,0);
		check_gameport();
	}
	/**
	 * Reads the coin, gift and reserve counters and reports non-zero values to the listener.
	 */
	private void check_gameport() {
		int coins = 0;

		// A non-zero coin count is reported with the 1-based port and resets that port's gift mode
		// to 0 in memory and in preferences, so the gifts loop below reports mode 0 for that port.
		for (int i = 0; i < 2; i++) {
			coins = get_coins(i);
			if (coins != 0) {
				if (mGamePortListener != null)
					mGamePortListener.onCoins(i + 1, coins);
				mgifts_type[i]=0;
				getprovider().edit().putInt(gifts_type_flag[i], mgifts_type[i]).apply();
			}
		}
		for (int i = 0; i < 2; i++) {
			int gifts = 0;
			gifts = get_gifts(i);
			if (gifts != 0) {
				if (mGamePortListener != null)
					mGamePortListener.onGifts(i + 1, gifts,mgifts_type[i]);
			}
		}
		// Only index 0 of reservsPath, "reserv2", is read, and onWawaPulled gets the count without
		// a port.
		for (int i = 0; i < 1; i++) {
			int reservs = 0;
			reservs = get_reservs(i);
			if (reservs != 0) {
				if (mGamePortListener != null)
					mGamePortListener.onWawaPulled(reservs);
			}
		}
	}

	/**
	 * Folds each character as a decimal digit with no check: "12" gives 1*10+2 = 12, and an empty
	 * string gives 0, which check_gameport treats as no event.
	 */
	private int toNum(String str){
		int num=0;
		Character temp;
		for(int i=0;i<str.length();i++){
			temp=str.charAt(i);
			num=num*10+(temp-'0');
		}
		return num;
	}


	public int get_coins(int id) {
		String coins= ShellUtil.execCommand("cat "+mPath+coinsPath[id],false).successMsg;
		return toNum(coins);
	}
	private int get_gifts(int id) {
		String gifts= ShellUtil.execCommand("cat "+mPath+giftsPath[id],false).successMsg;
		return toNum(gifts);
	}
	private int get_reservs(int id) {
		String reservs= ShellUtil.execCommand("cat "+mPath+reservsPath[id],false).successMsg;
		return toNum(reservs);
	}

	/**
	 * 投币后 通知app 再出票
	 * @param port  Port number 1, 2
	 * @param count  Coins count, write 0 is ok, effect on pulse width.
	 * @return
	 */
	public static boolean insert_coins(int port, int count) {
        // port is 1-based here, while push_PaperGifts takes a 0-based index.
        int id=port-1;
		// getInstance(Context, GamePortListener) must have run first, since the preference write
		// goes through the singleton; ports other than 1 and 2 index outside coinsPath.
		ShellUtil.execCommand("echo "+count+" > "+mPath+coinsPath[id],false);
		mgifts_type[id]=1;  // 投币后 通知app 再出票
		getInstance().getprovider().edit()
						 .putInt(gifts_type_flag[id],mgifts_type[id]).apply();
		return true;
	}

	public static void set_coins_level(int Level) {
		ShellUtil.execCommand("echo "+Level+" > "+mPath+coins_level,false);
	}

	/**
	 * 	读取，并更新
	 */
	public void restore_coins_level() {

		int Level ,temp;
		String level= ShellUtil.execCommand("cat "+mPath+coins_level,false).successMsg;
		Level=toNum(level);

		// The level read from the device wins: it is saved only when it differs from the stored
		// value, which defaults to low, and it is then written straight back to the device.
		temp=getprovider().getInt(coins_level, Coins_Level_Default);
		if(Level!=temp)
			getprovider().edit().putInt(coins_level, Level).apply();
		set_coins_level(Level);
	}

	public void set_coins_speed(int speed) {
		ShellUtil.execCommand("echo "+speed+" > "+mPath+coins_speed,false);
		getprovider().edit().putInt(coins_speed,speed).apply();
	}


	/**
	 *
	 * @param port  Port id 0 ,1
	 * @param count Gift count ,write 0 is ok , effect on pulse width
	 * @return
	 */
	public static boolean push_PaperGifts(int port, int count) {
		ShellUtil.execCommand("echo "+count+" > "+mPath+giftsPath[port],false);
		return true;
	}

	public void set_gifts_level(int Level) {
		ShellUtil.execCommand("echo "+Level+" > "+mPath+gifts_level,false);
	}

	/**
	 * Unlike restore_coins_level, this only brings the stored gifts level in line with the
	 * device's value and writes nothing back.
	 */
	public void restore_gifts_level() {
		int Level ,temp;
		String level= ShellUtil.execCommand("cat "+mPath+gifts_level,false).successMsg;
		Level=toNum(level);
		temp=getprovider().getInt(gifts_level, Gifts_Level_Default);
		if(Level!=temp)
			getprovider().edit().putInt(gifts_level, Level).apply();
	}

	public void set_gifts_speed(int speed) {
		ShellUtil.execCommand("echo "+speed+" > "+mPath+gifts_speed,false);
		getprovider().edit().putInt(gifts_speed,speed).apply();
	}
	/**
	 * sIntance stays set, so later getInstance calls return this object with no listener and no
	 * receiver.
	 */
	public void exit() {
		mGamePortListener = null;

		mcontext.unregisterReceiver(mReceiver);
	}

}
