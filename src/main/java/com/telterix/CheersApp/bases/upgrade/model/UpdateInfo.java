/*
 * Plain data holder for the version-check reply, filled from the server's JSON response.
 */
package com.telterix.CheersApp.bases.upgrade.model;

public class UpdateInfo {

    public String resultCode;
    public String message;

    public String checkStatus;
    public String updatePath;
    public String description;
}
