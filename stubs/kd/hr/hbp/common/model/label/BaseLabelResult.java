/*
 * Stand-in of the host platform's HR base layer: the labels given to one business object.
 */
package kd.hr.hbp.common.model.label;

import java.util.Set;

public class BaseLabelResult {
    private long id;
    private Set<LabelResultEntry> labelResult;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Set<LabelResultEntry> getLabelResult() {
        return labelResult;
    }

    public void setLabelResult(Set<LabelResultEntry> labelResult) {
        this.labelResult = labelResult;
    }
}
