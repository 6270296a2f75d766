/*
 * Stand-in of the host platform's HR base layer: one label value given to a business object, with
 * its source.
 */
package kd.hr.hbp.common.model.label;

public class LabelResultEntry {
    private final Long labelId;
    private final Long labelValueId;
    private final String labelValueName;
    private final String labelBizValue;
    private String from;

    public LabelResultEntry(Long labelId, Long labelValueId, String labelValueName, String labelBizValue) {
        this.labelId = labelId;
        this.labelValueId = labelValueId;
        this.labelValueName = labelValueName;
        this.labelBizValue = labelBizValue;
    }

    public Long getLabelId() {
        return labelId;
    }

    public Long getLabelValueId() {
        return labelValueId;
    }

    public String getLabelValueName() {
        return labelValueName;
    }

    public String getLabelBizValue() {
        return labelBizValue;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
