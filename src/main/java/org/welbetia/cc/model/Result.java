/*
 * Carries a status and an arbitrary value. The shared FAIL and SUCCESS instances hold null and 1,
 * and because they are mutable, a setter on either changes it for every user.
 */
package org.welbetia.cc.model;

import org.welbetia.cc.common.ResultStatus;

public class Result {
    public static Result FAIL = new Result(ResultStatus.FAIL, null);
    public static Result SUCCESS = new Result(ResultStatus.SUCCESS, 1);

    private ResultStatus status;
    private Object value;

    public Result(ResultStatus status, Object value) {
        this.setStatus(status);
        this.setValue(value);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }
}
