/*
 * Holds the string pieces that the API classes join into request URLs: the base address, service
 * names, endpoint names and parts used for pictures.
 */
package com.garnolia.GarnoliaApp.api;

/**
 * All values are compile-time constants, so classes that use them must be rebuilt after a change.
 * GARNOLIA_URL already ends in a slash, and the API classes add the "/" between service and
 * endpoint themselves.
 */
public class Constants {
    //////////////////////////////////////////////////////////////////////////// URLs


    public static final String GARNOLIA_URL = "http://www.app-service.example/services/index.php/";

    // services
    public static final String USER_SERVICES = "users5";
    public static final String RECIPE_SERVICES = "recipes5";

    // URLs
    public static final String RECIPE_URL = "getRecipe";
    public static final String FAVORITE_URL = "getFavorite";
    public static final String NOTIFICATIONS_URL = "getNotifications";
    public static final String TIMELINE_URL = "getTimeline";

    /**
     * ApiProfile.getUserInfo puts this right after USER_SERVICES, giving users5/getUserInfo/...
     * after the base address.
     */
    public static final String USER_INFO = "getUserInfo";
    public static final String IS_PICS = "isPics";
    public static final String AVATAR_URL = "avatar";
    public static final String COVER_URL = "cover";
    public static final String JPG_EXT = ".jpg";

    //Endpoint
    public static final String LIKERS_URL = "getLikers";
    public static final String EXPLORE = "explore";

    public static final String GET_COMMENTS = "getComments";

    public static final String SEARCH_RECIPE = "searchRecipe";
    public static final String SIGNIN = "signin";
    public static final String REGISTER = "register";
    public static final String UPDATE_USER_INFO = "updateUserInfo";
    public static final String CHECK_USERNAME = "checkUsername";
    public static final String CHECK_EMAIL = "checkEmail";
    public static final String SEARCH_USERS = "searchUsers";
    public static final String GET_LISTS = "getLists";
    public static final String ADD_LIST = "addList";
    public static final String EDIT_LIST = "editList";
    public static final String DELETE_LIST = "deleteList";
    public static final String ADD_TO_LIST = "addToList";
    public static final String GET_LIST = "getList";
    public static final String DELETE_FROM_LIST = "deleteFromList";
    /**
     * The field name differs from its value; the path ApiProfile.changePassword actually calls is
     * updateUserPassword.
     */
    public static final String CHANGE_PASSWORD = "updateUserPassword";
    /**
     * A complete address of its own rather than a piece added to GARNOLIA_URL, and its host omits
     * the www that GARNOLIA_URL has.
     */
    public static final String PROFILE_URL = "http://app-service.example/services/application/pics/user/";

}
