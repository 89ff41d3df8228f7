/*
 * Plain holder of three strings. The accessors follow the e-prefixed field names, as in geteLocal.
 * Unlike the other beans it is not Serializable, so it can't be passed as a Serializable extra.
 */
package smartcard.com.bean;

/**
 * 补登机：设备号、位置、状态（由 FillParser 填充）
 */
public class Fill {
	private String equipmentNo;
	private String eLocal;
	private String eState;

	public String getEquipmentNo() {
		return equipmentNo;
	}

	public void setEquipmentNo(String equipmentNo) {
		this.equipmentNo = equipmentNo;
	}

	public String geteLocal() {
		return eLocal;
	}

	public void seteLocal(String eLocal) {
		this.eLocal = eLocal;
	}

	public String geteState() {
		return eState;
	}

	public void seteState(String eState) {
		this.eState = eState;
	}
}
