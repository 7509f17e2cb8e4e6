/*
 * Element and attribute names for itinerary detail responses, used by ItineraryDetailHandler.
 */
package ie.velvinor.lx.parser.tags;

public interface ItineraryDetailTags {
    final String IT = "it";
    final String NM = "nm";
    final String IID = "iid";
    final String BIU = "biu";
    final String CTS = "cts";
    /**
     * CT and FT each name both an element and an attribute of pl; ItineraryDetailHandler uses each
     * in both roles.
     */
    final String CT = "ct";
    final String CN = "cn";
    final String CC = "cc";
    final String FTS = "fts";
    final String FT = "ft";
    final String FN = "fn";
    final String FC = "fc";
    final String DU = "du";
    final String LA = "la";
    final String LO = "lo";
    final String TL = "tl";
    final String PID = "pid";
    final String IC = "ic";
    final String AD = "ad";
    final String NO = "no";
    final String DT = "dt";
    final String TM = "tm";
    final String TA = "ta";
    final String FG = "fg";
    final String FI = "fi";
    final String PL = "pl";
    final String CI = "ci";

}
