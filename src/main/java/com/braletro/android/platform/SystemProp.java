/*
 * Reads Android system properties to identify the build and board. getSystemProperty looks up
 * android.os.SystemProperties by reflection and calls its static get(String,String). Each is*
 * predicate makes one or two such lookups and tests them with equals or contains against a fixed
 * string. The default is "", so a missing property or a failed lookup always yields false.
 * getBuildProp separately returns the raw text of build.prop in the system directory, and no state
 * is kept, so every call reads afresh.
 */
package com.braletro.android.platform;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class SystemProp {
    public SystemProp() {

    }

    /**
     * Each line is appended followed by " \n", and all is refreshed after every line, so lines
     * read before an IOException are still returned; a missing or unreadable file returns "".
     */
    public String getBuildProp() {
        String all = "";

        try {
            String encoding="UTF-8";
            File file = new File(Environment.getRootDirectory(),"build.prop");
            StringBuilder sb =new StringBuilder();
            InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);//考虑到编码格式
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt = null;
            while((lineTxt = bufferedReader.readLine()) != null){
                sb.append(lineTxt+" \n");

                all = sb.toString();
            }
            read.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return all;
    }

    /**
     * The target method is static, so invoke ignores its receiver argument. The default is passed
     * to get as its second argument and is also returned unchanged if the class or method can't be
     * found or the call throws.
     */
    public static String getSystemProperty(String propName,String defaultVaule){
        String value=defaultVaule;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class,String.class});
            value = (String) method.invoke(clazz, new Object[]{propName,value});
        } catch (Exception e) {
            // fall back to the default value
        }
        return value;
    }

    public static boolean isOwner() {
        return getSystemProperty("ro.build.description","").contains("vwserver");
    }


    public static boolean isBodyTempTable() {
        return getSystemProperty("persist.braletro.device","").equals("F666-v12-ts-2003-v2");
    }

    public static boolean isUserBuild() {
        return getSystemProperty("ro.build.type","").equals("user");
    }

    /**
     * Any build type containing eng matches here, whereas isUserBuild needs exactly user.
     */
    public static boolean isEngBuild() {
        return getSystemProperty("ro.build.type","").contains("eng");
    }

    public static boolean is618() {
        return getSystemProperty("ro.build.description","").contains("hsi618");
    }

    /**
     * This is a substring test, so releases 7.1.1 and 7.1.2 both match.
     */
    public static boolean is711() {
        return getSystemProperty("ro.build.version.release","").contains("7.1");
    }

    public static boolean isYFace88() {
        return (getSystemProperty("ro.build.description","").contains("harris")) || (getSystemProperty("ro.build.description","").contains("silence"));
    }

    public static boolean is511User() {
        return getSystemProperty("ro.build.version.release","").contains("5.1.1") && isUserBuild();
    }

    public static boolean isF666() {
        return getSystemProperty("persist.braletro.device","").contains("F666");
    }

    public static boolean is628() {
        return getSystemProperty("persist.braletro.device","").contains("628");
    }

    public static boolean isTs628() {
        return getSystemProperty("persist.braletro.device","").contains("i628-v15-ge");
    }
}
