public final class PhoneInfo
{
    // The device's phone number from the platform's properties, or null
    static String getNumber()
    {
        String number = System.getProperty("com.nokia.mid.msisdn");

        if (number == null)
        {
            number = System.getProperty("phone.number");
        }

        return number;
    }
}
