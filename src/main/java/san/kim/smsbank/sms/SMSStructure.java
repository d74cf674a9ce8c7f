/*
 * Holds one SMS description string, which the list adapter shows in each row.
 */
package san.kim.smsbank.sms;

public class SMSStructure {

    public String smsDescription;

    public String getSmsDescription() {
        return smsDescription;
    }

    public void setSmsDescription(String smsDescription) {
        this.smsDescription = smsDescription;
    }
}
