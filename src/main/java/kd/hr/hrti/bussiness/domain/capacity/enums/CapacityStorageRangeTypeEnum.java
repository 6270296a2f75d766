/*
 * The scopes of a professional capability storage, as hrti_capacitystorage.rangetype holds them:
 * by job, by post, or by job and post together.
 */
package kd.hr.hrti.bussiness.domain.capacity.enums;

public enum CapacityStorageRangeTypeEnum {
    /** 职位 */
    JOB("1"),
    /** 岗位 */
    POST("2"),
    /** 职位和岗位 */
    JOBANDPOST("3");

    private final String number;

    CapacityStorageRangeTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
