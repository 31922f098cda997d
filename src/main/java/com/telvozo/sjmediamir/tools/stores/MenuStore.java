/*
 * Holds menu-related objects for the whole app in one lazily created instance. The main menu,
 * server parameters and subscriptions are parsed from XML on first request and then reused. The
 * sliding menu and help overlays are only stored by their setters. Subscriptions depend on the
 * main menu: its subscribes file name picks the XML to read. clearAll drops everything, so the
 * next getter calls parse again.
 */
package com.telvozo.sjmediamir.tools.stores;

import android.content.Context;

import com.telvozo.sjmediamir.models.help_overlays.HelpOverlays;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.subscriptions.Subscriptions;
import com.telvozo.sjmediamir.tools.XmlReader;

public class MenuStore {

	private static MenuStore mInstance;

	private Context context;

	private Menu mainMenu;
	private Menu slidingMenu;
	private Subscriptions subscriptions;
	private ServerParameters serverParameters;
	private HelpOverlays helpOverlays;

	private MenuStore(Context context) {
		// The Context from the first getInstance call is kept for the instance's lifetime and used
		// for every later XML read.
		this.context = context;
	}

	public static MenuStore getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MenuStore(context);
		}

		return mInstance;
	}

	public Menu getMainMenu() {
		// A null parse result is not remembered, so the next call tries to parse main.xml again.
		if (mainMenu == null) {
			mainMenu = new XmlReader(context).getMenuStructure("main.xml");
		}

		return mainMenu;
	}

	public ServerParameters getServerParameters() {
		if (serverParameters == null) {
			serverParameters = new XmlReader(context).getServerParametersStructure();
		}

		return serverParameters;
	}

	public Subscriptions getSubscriptions() {
		if (subscriptions == null) {
			Menu mainMenu = getMainMenu();
			// Without a main menu, subscriptions stay null and are tried again on the next call.
			if (mainMenu != null) {
				String subscribesUrl = mainMenu.getSubscribesFileName();

				subscriptions = new XmlReader(context).getSubscriptionsStructure(subscribesUrl);
			}
		}

		return subscriptions;
	}

	public Menu getSlidingMenu() {
		return this.slidingMenu;
	}

	public void setSlidingMenu(Menu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	public HelpOverlays getHelpOverlays() {
		return helpOverlays;
	}

	public void setHelpOverlays(HelpOverlays helpOverlays) {
		this.helpOverlays = helpOverlays;
	}

	public void clearAll() {
		mainMenu = null;
		slidingMenu = null;
		subscriptions = null;
		serverParameters = null;
		helpOverlays = null;
	}
}
