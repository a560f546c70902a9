/*
 * A plain string holder for one row. Every field starts as null, each getter returns exactly what
 * its setter stored, and no value is checked.
 */
package com.stock.flickstock.holder;

/**
 * One player of the leaderboard, or one comment on a movie.
 */
public class ListUsers {

    /**
     * points is kept as text. The leaderboard test parses it as a long before checking the order.
     */
    private String userid, userName, city, points, comments, date;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
