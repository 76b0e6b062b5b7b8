package net.quatenex.weixinserver.entity;

import java.io.Serializable;

public class MmsAuthorizationAuthType implements Serializable {

	private static final long serialVersionUID = 7309289645138797849L;

	private boolean hasEdit;
	
	private boolean hasAudit;
	
	private boolean hasMmsItem;
	
	private boolean hasSend;
	
	/**
	 * hasMmsItem plays no part here. Only edit, audit or send rights count.
	 */
	public boolean isHasAtLastOneAuth(){
		return this.hasEdit || this.hasAudit || this.hasSend;
	}
	
	/**
	 * The list is shown to anyone who may either edit or audit.
	 */
	public boolean canShowMmsList(){
		return this.hasEdit || this.hasAudit;
	}
	
	public boolean canShowMmsEdit(){
		return this.hasEdit;
	}
	
	public boolean canShowSend(){
		return this.hasSend;
	}
	
	/**
	 * The sending list and the send page are both gated by hasSend alone.
	 */
	public boolean canShowSendingList(){
		return this.hasSend;
	}
	
	/**
	 * @return the hasEdit
	 */
	public boolean isHasEdit() {
		return hasEdit;
	}
	/**
	 * @param hasEdit the hasEdit to set
	 */
	public void setHasEdit(boolean hasEdit) {
		this.hasEdit = hasEdit;
	}
	/**
	 * @return the hasAudit
	 */
	public boolean isHasAudit() {
		return hasAudit;
	}
	/**
	 * @param hasAudit the hasAudit to set
	 */
	public void setHasAudit(boolean hasAudit) {
		this.hasAudit = hasAudit;
	}
	/**
	 * @return the hasSend
	 */
	public boolean isHasSend() {
		return hasSend;
	}
	/**
	 * @param hasSend the hasSend to set
	 */
	public void setHasSend(boolean hasSend) {
		this.hasSend = hasSend;
	}

	public boolean isHasMmsItem() {
		return hasMmsItem;
	}

	public void setHasMmsItem(boolean hasMmsItem) {
		this.hasMmsItem = hasMmsItem;
	}
	
}
