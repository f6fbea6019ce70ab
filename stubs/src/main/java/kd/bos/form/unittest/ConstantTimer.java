/*
 * Host stand-in: a constant wait before a recorded step, in milliseconds as text.
 */
package kd.bos.form.unittest;

public class ConstantTimer {

    private String delaytime;

    public String getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(String delaytime) {
        this.delaytime = delaytime;
    }
}
