package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A content package with its products and programmes. Some fields are also read under the names
 * of the stored purchase form: synopsis is description, start and end are startDate and endDate,
 * vodProgrammes is programmes. title is the name and count the content count.
 */
public class Package implements Serializable {
    public String id;
    public String name;
    public String type;
    public String category;
    public String code;
    public String externalId;
    public String provider;
    public Integer rank;
    public Integer parentalRating;
    public Integer contentCount;
    public Integer eventCount;
    public Integer vodCount;
    public String description;
    public Images images;
    public Date startDate;
    public Date endDate;
    public List<Product> products;
    public List<VODProgramme> programmes;

    public Package() {
    }

    public String getTitle() {
        return name;
    }

    public Integer getCount() {
        return contentCount;
    }

    public String getSynopsis() {
        return description;
    }

    public void setSynopsis(String synopsis) {
        this.description = synopsis;
    }

    public Date getStart() {
        return startDate;
    }

    public void setStart(Date start) {
        this.startDate = start;
    }

    public Date getEnd() {
        return endDate;
    }

    public void setEnd(Date end) {
        this.endDate = end;
    }

    public List<VODProgramme> getVodProgrammes() {
        return programmes;
    }

    public void setVodProgrammes(List<VODProgramme> vodProgrammes) {
        this.programmes = vodProgrammes;
    }
}
