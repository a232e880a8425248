/*
 * Callback through which a dialog reports the user's choice back to its owner.
 */
package com.evtetec.uker;

public interface DialogCallbackImpl
{
    /**
     * Function:确定<br>
     */
    public void confirm(String[] args);

    /**
     * Function:否决<br>
     */
    public void cancel();

}
