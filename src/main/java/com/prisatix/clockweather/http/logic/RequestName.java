/*
 * Lists request names on the server. HttpApp.GetURLFromType appends one of them to BASE_HTTP_URL
 * to form the URL of a request. Each value is the path segment of one action, and the field names
 * give no more than a label for it.
 */
package com.prisatix.clockweather.http.logic;

public class RequestName {
	/**
	 * Several names are declared in this one statement, with lower-case names, unlike the
	 * upper-case constants below.
	 */
	public static final String login = "login.action",about = "about.action",
	feedback = "feedback.action",version_update = "version_update.action",
	life = "life.action",silenceDownlod = "silenceDownlod.action";

	public static final String LIVESLIST = "live.action";
	public static final String LIVESDETAILS = "livedetails.action";
	public static final String GAMEAD = "gamead.action";
	public static final String PRIZERESULT = "prizeresult.action";
	public static final String POSTGAMEDATA = "postgamedata.action";
	public static final String GAMERANKING = "gameranking.action";
	public static final String CRITICISMLIST = "criticismlist.action";
	public static final String POSTCRITICISM = "postcriticism.action";
	public static final String POSTGAMECRITICISM = "postgamecriticism.action";
	public static final String GAMECRITICISMLIST = "gamecriticismlist.action";
	public static final String JOKEAD = "jokesad.action";
	public static final String JOKES = "jokes.action";
	public static final String JOKEDETAILS = "jokedetails.action";
	public static final String JOKEADDEIL = "jokesaddeil.action";
	public static final String USERLIVELIST = "userlivelist.action";
	public static final String POSTLIVE = "postlive.action";
	public static final String USERLOGIN = "userlogin.action";
	public static final String USERREGISTER = "userregister.action";
	/**
	 * For example, this value gives the URL BASE_HTTP_URL followed by "weatherdata.action".
	 */
	public static final String WEATHERDATA = "weatherdata.action";
	public static final String WEATHERLIFEINDEX = "weatherlifeindex.action";
	public static final String USERCHANGEAVATAR = "userchangeavatar.action";
	
}
