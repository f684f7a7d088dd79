/*
 * Binds each banner page of the home carousel. The BannerBean title becomes the image's content
 * description, and imageRes is loaded into the holder's ImageView through ImageLoader.
 */
package app.ui.vip

import com.ralvemex.loveplaylet.mvp.model.BannerBean
import com.youth.banner.holder.BannerImageHolder
import image.ImageLoader

/** Home banner pages: the image URL of each [BannerBean]. */
class BannerImageAdapter(list: MutableList<BannerBean>) : com.youth.banner.adapter.BannerImageAdapter<BannerBean>(list) {

    override fun onBindView(holder: BannerImageHolder, data: BannerBean, position: Int, size: Int) {
        holder.imageView.contentDescription = data.title
        ImageLoader.load(holder.itemView.context, data.imageRes, holder.imageView)
    }
}
