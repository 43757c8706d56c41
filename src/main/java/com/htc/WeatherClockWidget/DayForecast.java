/*
 * Holds one day's forecast: temperatures kept exactly as set, plus text for the date, weekday and
 * condition, and an icon code that is parsed to an int on read. The temperature getters take a
 * City.UNIT and either return the stored value or pass it through calculateTemperature, which
 * treats it as Fahrenheit and converts it to Celsius. Setters store values without checks.
 */
package com.htc.WeatherClockWidget;

/** DayForecast class: Save current/high/low/forecastIcon/weekDate  of current day **/
public class DayForecast{
    private int			current_			= 0;
    private int			high_				= 0;
    private int			low_				= 0;
    private String	date_;
    private String 	condition_		= null;
    private String 	day_					= null;

    private String 	forecastIcon_	= null;

    /** DayForecast  */
    public DayForecast(){}

    /** setCurrent */
    public void setCurrent(int val){
    	current_ = val;
    }

    /**
     * Rounds (F-32)*5/9 to the nearest integer: the floor quotient goes up by one when the
     * remainder is 5 to 8 ninths. For example, 100 gives 340 = 37*9 + 7, so the result is 38 (37.8
     * rounded).
     */
    private int calculateTemperature(int curVal){
    	int val_ 	= Math.floorDiv((curVal-32)*5, 9);
			// Floor division keeps the remainder in 0..8 below 32 too. For example, 20 gives
			// -60 = -7*9 + 3, so the result is -7.
			int		p 	= Math.floorMod((curVal-32)*5, 9);
			if (p < 5) {
				return val_;
			} else {
				return val_+1;
			}
    }

    /** getCurrent*/
    public int getCurrent(City.UNIT type){
    	if(type == City.UNIT._C){
    		return calculateTemperature(current_);
    	}
    	return current_;
    }

    /** setHigh*/
    public void setHigh(int val){
    	high_ = val;
    }

    /** getHigh*/
    public int getHigh(City.UNIT type){
    	if(type == City.UNIT._C){
    		return calculateTemperature(high_);
    	}    	
    	return high_;
    }

    /** setLow*/
    public void setLow(int val){
    	low_ = val;
    }

    /** getLow*/
    public int getLow(City.UNIT type){
    	if(type == City.UNIT._C){
    		return calculateTemperature(low_);
    	}
    	return low_;
    }

    /** setWeekDay*/
    public void setWeekDay(String val){
    	day_ = val;
    }

    /** getWeekDay*/
    public String getWeekDay(){
    	return day_;
    }

    /** setDate*/
    public void setDate(String val){
    	date_ = val;
    }

    /** getDate*/
    public String getDate(){
    	return date_;
    }
    
    /** setCondition*/
    public void setCondition(String val){
    	condition_ = val;
    }

    /** getCondition*/
    public String getCondition(){
    	return condition_;
    }
    
    /** setForecastIcon*/
    public void setForecastIcon(String val){
    	forecastIcon_ = val;
    }

    /** getForecastIcon*/
    public int getForecastIcon(){
    	// Requires an earlier setForecastIcon with numeric text. The field starts null, so calling
    	// equals on it throws, and text that is not a number makes Integer.valueOf throw
    	// NumberFormatException.
    	if (forecastIcon_.equals("0"))
    		return 0;
    	else
    		return Integer.valueOf(forecastIcon_);
    }
}
