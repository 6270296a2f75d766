/*
 * Reads and writes the expected capability ranks of employees (hrti_caprankexpect), laid out like the
 * rank results: one record per employee and capacity item, pointing at the item's rank and the
 * business scenario it came from.
 */
package kd.hr.hrti.bussiness.domain.caprankexpet.service;

import kd.hr.hrti.bussiness.domain.caprankresult.service.CapRankResultDomainService;

public class CapRankExpectDomainService extends CapRankResultDomainService {
    public CapRankExpectDomainService() {
        super("hrti_caprankexpect");
    }
}
