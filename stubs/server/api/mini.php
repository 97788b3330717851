{"status":1,"data":{
"1":{"appid":101,"urltype":1,"url":"STUB_SERVER/banners/fish.apk","title":"捕鱼达人","recommend":"好玩的捕鱼游戏","logo":"STUB_SERVER/banners/ad1.png","packagename":"com.example.fish","signcontrol":0,"signmark":3,"signid":"","signmsg":"","signstatus":0},
"2":{"appid":102,"urltype":2,"url":"http://www.melvono.example/news.html","title":"今日新闻","recommend":"每天的新闻","logo":"STUB_SERVER/banners/ad2.png","packagename":"com.example.news"},
"3":{"appid":103,"urltype":3,"url":"","title":"免费赚金蛋","recommend":"下载应用得积分","logo":"STUB_SERVER/banners/ad1.png","packagename":""}
}}
