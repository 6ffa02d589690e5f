/*
 * Wraps only a list of BranchVo entries, with no response code or message.
 */
package com.telterix.CheersApp.models.realname.data.entity;

import java.util.List;

public class BranchListVo {
	public List<BranchVo> branches;
}
