package com.mivarex.discount.Managers;

/**
 *This class should store all the information about user's actual location and about the statically setup locations.
 */
public class AppLocationManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and always returns
     * this same object.
     */
    protected static final AppLocationManager instance = new AppLocationManager();

    /**
     * basic locations list
     */
    public static LocationDesc[] locationsList = new LocationDesc[] {
            new LocationDesc(26, "Всі міста", "48.384757", "31.176911", "1000"),
            new LocationDesc(1, "Вінниця", "49.231203", "28.488688", "80"),
            new LocationDesc(2, "Дніпропетровськ", "48.485401", "34.985250", "80"),
            new LocationDesc(3, "Донецьк", "48.012056", "37.797913", "80"),
            new LocationDesc(4, "Житомир", "50.256858", "28.658611", "80"),
            new LocationDesc(5, "Запоріжжя", "47.841962", "35.124885", "80"),
            new LocationDesc(6, "Івано-Франківськ", "48.917357", "24.703053", "80"),
            new LocationDesc(7, "Київ", "50.443814", "30.523764", "80"),
            new LocationDesc(8, "Кіровоград", "48.515013", "32.256175", "80"),
            new LocationDesc(9, "Луганськ", "48.573818", "39.291393", "80"),
            new LocationDesc(10, "Луцьк", "50.745110", "25.321273", "80"),
            new LocationDesc(11, "Львів", "49.839554", "24.022535", "80"),
            new LocationDesc(12, "Миколаїв", "46.966110", "31.997011", "80"),
            new LocationDesc(13, "Одеса", "46.468249", "30.722087", "80"),
            new LocationDesc(14, "Полтава", "49.585020", "34.552775", "80"),
            new LocationDesc(15, "Рівне", "50.621095", "26.244315", "80"),
            new LocationDesc(16, "Сімферополь", "44.949532", "34.107153", "80"),
            new LocationDesc(17, "Суми", "50.905104", "34.788121", "80"),
            new LocationDesc(18, "Тернопіль", "49.555012", "25.596464", "80"),
            new LocationDesc(19, "Ужгород", "48.618304", "22.287877", "80"),
            new LocationDesc(20, "Харків", "49.982604", "36.224172", "80"),
            new LocationDesc(21, "Херсон", "46.637139", "32.605172", "80"),
            new LocationDesc(22, "Хмельницький", "49.418928", "26.982899", "80"),
            new LocationDesc(23, "Черкаси", "49.437875", "32.056601", "80"),
            new LocationDesc(24, "Чернігів", "51.495353", "31.286161", "80"),
            new LocationDesc(25, "Чернівці", "48.288121", "25.928425", "80")
    };

    /**
     * We should set this for actual device location
     * (i.e. if user allows the app to use it's location through GPS
     * or other hardware-software tools)
     */
    public LocationDesc userLocation = null;

    /**
     * updates location from the provided coordinates
     * @param lat
     * @param lon
     */
    public void updateUserLocation(float lat, float lon) {
        // The floats pass through strings because LocationDesc stores both forms. The string forms
        // are what the coupon and message requests send as parameters.
        userLocation = new LocationDesc(90, "user", ""+lat, ""+lon, "80");
    }

    /**
     * returns the static manager instance
     * @return
     */
    public static AppLocationManager getInstance() {
        return instance;
    }

    /**
     * returns the most closed location to the provided location
     * @param desc the provided location
     * @return
     */
    public LocationDesc getClosestLocationTo(LocationDesc desc) {
        // Degree distances can't exceed about 402.5 (sqrt(180² + 360²)), so the first entry always
        // beats this bound. A non-empty list therefore always yields a match.
        float distance = 999999;
        int index = 0;
        for (int i = 0; i < locationsList.length; i++) {
            LocationDesc cityDesc = locationsList[i];
            float dst = desc.distanceTo(cityDesc);
            // The strict comparison keeps the earlier entry on a tie. If nothing is closer, index
            // stays 0, the first entry in the list.
            if (dst < distance) {
                distance = dst;
                index = i;
            }
        }
        return locationsList[index];
    }

    /**
     * location descriptor class {@link com.mivarex.discount.Managers.AppLocationManager.LocationDesc}
     */
    public static class LocationDesc {
        public String lat, lon, name, radius;
        public float f_lat, f_lon;
        public int id;
        public LocationDesc(int _id, String _name, String _lat, String _lon, String _radius) {
            name = _name;
            id = _id;
            lat = _lat;
            lon = _lon;
            radius = _radius;
            // Throws NumberFormatException if a coordinate string is not a number. The strings are
            // kept alongside the parsed floats.
            f_lat = Float.parseFloat(_lat);
            f_lon = Float.parseFloat(_lon);
        }

        /**
         * calculates the distance to the provided location
         * @param desc the provided location
         * @return
         */
        public float distanceTo(LocationDesc desc) {
            // Plain Euclidean distance in degrees, with longitude not scaled by latitude. It only
            // ranks entries and is not in kilometres. Example, Київ to Житомир: dlat -0.186956 and
            // dlon -1.865153 give sqrt(0.034953 + 3.478796) ≈ 1.8745.
            double lx = desc.f_lat - f_lat;
            double ly = desc.f_lon - f_lon;
            return (float)Math.sqrt(lx*lx + ly*ly);
        }
    }
}
