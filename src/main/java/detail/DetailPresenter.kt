package detail

/** The play card's presenter slot (DetailViewHolder.detailPresenter); the card keeps none and calls none of its members. */
class DetailPresenter
