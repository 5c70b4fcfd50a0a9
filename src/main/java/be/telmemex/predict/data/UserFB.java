package be.telmemex.predict.data;

/**
 * Social network (Facebook) user linked to the session; UserSession only holds it.
 */
public class UserFB {
}
