/*
 * Declares the name string of the app's custom JPush message permission.
 */
package cn.melrevio.enterprise;

public final class Manifest
{
    public static final class permission
    {  
        public static final String JPUSH_MESSAGE = "cn.melrevio.enterprise.permission.JPUSH_MESSAGE";   
    }
}
