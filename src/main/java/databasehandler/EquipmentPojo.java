/*
 * Holds one equipment record in memory: an id, a name, a phone number and three scan fields, each
 * with a getter and setter. The constructors set only id, name and phone number; the scan fields
 * start null and are filled through their setters.
 */
package databasehandler;

public class EquipmentPojo {

    /**
     * Fields are package-private, so classes in databasehandler can read them directly.
     */
    int _id;
    String _name;
    String _phone_number;

    String _scan_result;
    String _scan_time;
    String _scan_address;

    public EquipmentPojo(){

    }

    public EquipmentPojo(int id, String name, String _phone_number){
        this._id = id;
        this._name = name;
        this._phone_number = _phone_number;
    }

    /**
     * Leaves _id at 0; addContact never stores the id, so an object built here suits inserting.
     */
    public EquipmentPojo(String name, String _phone_number){
        this._name = name;
        this._phone_number = _phone_number;
    }
    public int getID(){
        return this._id;
    }

    public void setID(int id){
        this._id = id;
    }

    public String getName(){
        return this._name;
    }

    public void setName(String name){
        this._name = name;
    }

    public String getPhoneNumber(){
        return this._phone_number;
    }

    public void setPhoneNumber(String phone_number){
        this._phone_number = phone_number;
    }

    public void setScanResult(String scan_result){
        this._scan_result = scan_result;
    }

    public String getScanResult(){
        return this._scan_result;
    }

    public void setScanTime(String scan_time){
        this._scan_time = scan_time;
    }

    public String getScanTime(){
        return this._scan_time;
    }

    public void setScanAddress(String scan_address){
        this._scan_address = scan_address;
    }

    public String getScanAddress(){
        return this._scan_address;
    }
}
