package com.torrerex.storyline.biz_mainpage.trending.view

/** The play card's helper slot (DetailViewHolder.cardHelper); the card declares one and calls none of its members. */
class DetailCardHelper
