/*
 * Declares an empty Serializable type that has no fields or methods.
 */
package com.telterix.CheersApp.models.realname.network.respmodel;

import java.io.Serializable;

public class NewBankCardInfo implements Serializable  {

}
