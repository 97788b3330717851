{"status":1,"data":{
"1":{"appid":201,"urltype":2,"url":"http://www.melvono.example/game.html","title":"天天跑酷","recommend":"最火的跑酷游戏","logo":"STUB_SERVER/banners/ad2.png","packagename":"com.example.run"},
"2":{"appid":202,"urltype":3,"url":"","title":"积分墙","recommend":"下载应用得积分","logo":"STUB_SERVER/banners/ad1.png","packagename":""}
}}
