/*
 * Serializable class with no fields or methods of its own.
 */
package com.telterix.CheersApp.models.partner.network.respmodel;

import java.io.Serializable;

public class RespAllDiscipleInfoModel implements Serializable {
}
