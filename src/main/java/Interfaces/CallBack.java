/*
 * Callback receiving a response string and the caller's extra arguments.
 */
package Interfaces;

import java.util.ArrayList;

public interface CallBack {

    void getRespone(String data, ArrayList<Object> argsArray);

}
