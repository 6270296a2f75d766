/*
 * The kinds of capability storage, as hrti_capacitystorage.type holds them.
 */
package kd.hr.hrti.bussiness.domain.capacity.enums;

public enum CapacityStorageTypeEnum {
    /** 通用能力素质库 */
    GENERAL("1"),
    /** 管理能力素质库 */
    MANAGEAL("2"),
    /** 专业能力素质库 */
    PROFESSIONAL("3");

    private final String number;

    CapacityStorageTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
