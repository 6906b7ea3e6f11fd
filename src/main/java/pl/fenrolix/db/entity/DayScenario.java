/*
 * Holds one day's scenario and wake-up value as strings. All three are set once in the constructor
 * and only read afterwards, since no setters exist.
 */
package pl.fenrolix.db.entity;

public class DayScenario {

    private String mForDay;
    private String mScenario;
    private String mWakeUp;

    public DayScenario(String forDay, String scenario, String wakeUp) {
        this.mForDay = forDay;
        this.mScenario = scenario;
        this.mWakeUp = wakeUp;
    }

    public String getForDay() {
        return mForDay;
    }

    public String getScenario() {
        return mScenario;
    }

    public String getWakeUp() {
        return mWakeUp;
    }
}
